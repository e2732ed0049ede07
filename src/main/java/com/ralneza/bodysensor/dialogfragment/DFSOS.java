/*
 * Shows the SOS help screen sliding in from the right. It inflates its layout without a parent,
 * sets the title and the standard buttons, and renders the tip string as HTML so that its markup
 * is formatted rather than shown as text.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilDBG;

public class DFSOS extends DFBaseFromRight
{

    public DFSOS() { /* do not remove this */ }

    @Override
    public String getDialogTag() { return "df_sos"; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UtilDBG.logMethod();

        View v = inflater.inflate(R.layout.df_sos, null );

        setupTitleText(v, R.string.sos );
        setupButtons(v);

        TextView sos_tip = (TextView) v.findViewById(R.id.sos_tip);
        sos_tip.setText(Html.fromHtml(getString(R.string.sos_tip)));

        return v;
    }

}
