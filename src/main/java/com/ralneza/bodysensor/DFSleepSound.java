/*
 * Lists the alarm sounds, marks the stored one and plays a clip when a row is tapped. Three static
 * arrays indexed alike map each sound to its display string, raw audio resource and stored key,
 * and the static lookups convert between a key and that index; DFSleepSetting uses them to label
 * the chosen sound. readData builds the list and finds mSelected, row taps move mSelected and
 * restart playback, and saveData stores the key of mSelected. Playback is stopped when the dialog
 * is dismissed.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.util.UtilDBG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DFSleepSound extends DFBase {

	MediaPlayer mPlayer = null;

	DBTempSleepSetting mDBTempSS;

	private List<String> mListSound;
	private ListView mListView;
	private SoundAdapter mSoundAdapter;
	private int mSelected;
	
	/**
	 * These three arrays must keep the same length and order, since one index selects the label,
	 * the audio and the key of the same sound.
	 */
	static int listResourceId[] = {
		R.string.sdBeep, R.string.sdBellRing, R.string.sdCarSpeed, R.string.sdCat,
		R.string.sdDuck, R.string.sdLion, R.string.sdLukeGreetings, R.string.sdPhone, R.string.sdPig
	};

	static int listRawId[] = {
        R.raw.beep, R.raw.alarm_clock_bell_ringing, R.raw.car_speed, R.raw.cat,
        R.raw.duck, R.raw.lion, R.raw.luke_greetings, R.raw.phone, R.raw.pig
	};

	static String listSoundName[] = {
        "beep", "bellring", "carspeed", "cat", "duck", "lion", "lukegreeting", "phone", "pig"
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		doStopPlayback();
		super.onDismiss(dialog);		
	}
	
	/**
	 * Runs before each new clip and on dismiss, so the previous player is stopped and released
	 * before it is replaced.
	 */
	void doStopPlayback() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
		}		
	}
	
	@Override
	void saveData() {
		// If no row was tapped and the stored key was unknown, mSelected is -1 and getSoundName
		// stores an empty string.
		mDBTempSS.setPersonAlarmSound(getSoundName(mSelected));
	}

	@Override
	void readData() {
		
		mListSound = new ArrayList<String>();
		
		for (int iId : listResourceId) {
			
			mListSound.add(getResources().getString(iId));
		}
		
		mSoundAdapter = new SoundAdapter(getActivity(), mListSound);
		mListView.setAdapter(mSoundAdapter);
		
		// -1 when the stored key is not in listSoundName, in which case no row is drawn as
		// activated.
		mSelected = getSoundNameIndex(mDBTempSS.getPersonAlarmSound());
	}

	@Override
	void updateView() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		UtilDBG.logMethod();
		
		View view = inflater.inflate(R.layout.df_sleep_sound, container);
		mDBTempSS = DBTempSleepSetting.getInstance();
		
		mListView = (ListView) view.findViewById(R.id.sdListSound);
		
		readData();
        setupButtons(view);
		return view;
	}

	@Override
	DLGID getDialogId() {
		return DLGID.SLEEP_SOUND;		
	}

	@Override
	int getDialogTheme() {
		return R.style.MXWThemeDF;
	}
		
	/**
	 * Case-insensitive linear search: "Cat" gives 3, an unknown key gives -1.
	 */
	static int getSoundNameIndex(String name) {
		
		for (int i = 0; i < listSoundName.length; i++) {
			if (name.compareToIgnoreCase(listSoundName[i]) == 0) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * These index getters return -1 or "" for an index outside the arrays instead of throwing.
	 */
	static int getRawId(int index) {

		if (index >= 0 && index < listRawId.length)
			return listRawId[index];
		else
			return -1;
	}
	

	static int getResourceId(int index) {

		if (index >= 0 && index < listResourceId.length)
			return listResourceId[index];
		else
			return -1;
	}
	
	static String getSoundName(int index) {

		if (index >= 0 && index < listSoundName.length)
			return listSoundName[index];
		else
			return "";
	}
	
	class SoundAdapter extends BaseAdapter {
		
		Context context;
		LayoutInflater inflater;
		List<String> mSounds;
		
		public SoundAdapter(Context context, List<String> sounds) {
			
			this.context = context;
			inflater = LayoutInflater.from(context);
			
			mSounds = sounds;
						
		}

		@Override
		public int getCount() {
			return mSounds.size();
		}

		@Override
		public Object getItem(int position) {
			return mSounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewGroup vg;
			if (convertView != null)
				vg = (ViewGroup) convertView;
			else
				vg = (ViewGroup) inflater.inflate(R.layout.listitem_sound, null);
			
			TextView textView = (TextView) vg.findViewById(R.id.soundName);
			textView.setText(mSounds.get(position));
			
			// Marks the selected row; notifyDataSetChanged after a tap redraws the rows so the
			// mark moves.
			vg.setActivated(position == mSelected);
						
			// A new listener is set on every bind because a recycled row view can show a different
			// position each time.
			vg.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
												
						mSelected = position;
						mSoundAdapter.notifyDataSetChanged();
						
				        doStopPlayback();
				        
						mPlayer = MediaPlayer.create(v.getContext(), getRawId(position));
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mPlayer.setLooping(false);
						
						try {
							mPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				        
				        mPlayer.start();
					}
				}
			);
			
			return vg;
		}
		
	}
}
