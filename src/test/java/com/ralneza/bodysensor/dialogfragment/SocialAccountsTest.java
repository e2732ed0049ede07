/*
 * Drives social linking and posting through the real dialogs on a running MainActivity. One test
 * links and unlinks both accounts and checks the labels and token keepers. One links both, shares
 * a small bitmap with edited text through DFOptions and DFShare, and finds the post the SDK class
 * recorded. One checks that an unlinked or expired account brings up a link-first question instead
 * of the share dialog.
 */
package com.ralneza.bodysensor.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.social.FBAccessTokenKeeper;
import com.ralneza.bodysensor.social.WeiboAccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.PostAPI;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Linking Facebook and Weibo on DFSocialAccounts, and posting through DFOptions → DFShare →
 * MainActivity.performPublish, clicked through as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountsTest {

	private MainActivity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Shows the dialog and runs posted work, so getView is non-null when returned.
	 */
	private View show(DFBase dlg) {
		dlg.showHelper(mActivity);
		shadowOf(Looper.getMainLooper()).idle();
		return dlg.getView();
	}

	/**
	 * Returns null once the fragment with this tag has been removed, which is how the tests see a
	 * dialog dismissed.
	 */
	private DialogFragment shown(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The label is read after performClick, so a link tap is expected to return Unlink and an
	 * unlink tap Link.
	 */
	private String click(View root, int id) {
		Button button = (Button) root.findViewById(id);
		button.performClick();
		return button.getText().toString();
	}

	private void linkBoth() {
		View v = show(new DFSocialAccounts());
		click(v, R.id.btn_link_fb);
		click(v, R.id.btn_link_weibo);
	}

	@Test
	public void linkAndUnlinkChangeTheButtonsAndTheKeepers() {
		View v = show(new DFSocialAccounts());
		assertEquals("Link", ((Button) v.findViewById(R.id.btn_link_fb)).getText().toString());
		assertEquals("Link", ((Button) v.findViewById(R.id.btn_link_weibo)).getText().toString());

		assertEquals("Unlink", click(v, R.id.btn_link_fb));
		// The keeper's uid must match the user id the Facebook SDK reports.
		assertEquals(SimpleFacebook.getInstance(mActivity).getUserId(), FBAccessTokenKeeper.getUid());
		assertFalse(FBAccessTokenKeeper.getAccessToken().isEmpty());
		assertTrue(mActivity.isFBLogined());

		assertEquals("Unlink", click(v, R.id.btn_link_weibo));
		Oauth2AccessToken token = WeiboAccessTokenKeeper.readAccessToken();
		assertTrue(token.isSessionValid());
		assertFalse(token.getUid().isEmpty());

		// Opened again, the page reads both accounts back as linked.
		shown("df_social_accounts").dismiss();
		// A new DFSocialAccounts must take its labels from the stored tokens, not from the old
		// buttons.
		v = show(new DFSocialAccounts());
		assertEquals("Unlink", ((Button) v.findViewById(R.id.btn_link_fb)).getText().toString());
		assertEquals("Unlink", ((Button) v.findViewById(R.id.btn_link_weibo)).getText().toString());

		assertEquals("Link", click(v, R.id.btn_link_fb));
		assertEquals("", FBAccessTokenKeeper.getAccessToken());
		assertFalse(mActivity.isFBLogined());

		// Unlinking Weibo leaves a token object that reads back empty and invalid.
		assertEquals("Link", click(v, R.id.btn_link_weibo));
		assertEquals("", WeiboAccessTokenKeeper.readAccessToken().getToken());
		assertFalse(WeiboAccessTokenKeeper.readAccessToken().isSessionValid());
	}

	private void share(int shareButton, String edited) {
		DFOptions options = new DFOptions();
		// A 40 x 30 bitmap lets the posted size be checked; the text becomes the share dialog's
		// starting text.
		options.setData(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "My trend");
		click(show(options), shareButton);

		View v = shown("df_share").getView();
		EditText text = (EditText) v.findViewById(R.id.shareText);
		assertEquals("My trend", text.getText().toString());
		text.setText(edited);
		v.findViewById(R.id.btn_share).performClick();
		assertNull(shown("df_share"));
	}

	@Test
	public void postingWithLinkedAccountsReachesTheStandInsWithImageAndEditedText() {
		linkBoth();

		share(R.id.btn_share_facebook, "Steps on Facebook");
		List<SimpleFacebook.Post> fbPosts = SimpleFacebook.getInstance(mActivity).getPosts();
		// The last recorded post must be the one just made, with the edited text, the bitmap's
		// size and the linked uid.
		SimpleFacebook.Post fb = fbPosts.get(fbPosts.size() - 1);
		assertEquals("Steps on Facebook", fb.text);
		assertEquals(40, fb.width);
		assertEquals(30, fb.height);
		assertEquals(FBAccessTokenKeeper.getUid(), fb.userId);

		// Posts are counted first, so the new one is found at index weiboBefore whatever was
		// recorded earlier.
		int weiboBefore = PostAPI.getPosts().size();
		share(R.id.btn_share_weibo, "Steps on Weibo");
		assertEquals(weiboBefore + 1, PostAPI.getPosts().size());
		PostAPI.Post weibo = PostAPI.getPosts().get(weiboBefore);
		assertEquals("Steps on Weibo", weibo.text);
		assertEquals(40, weibo.width);
		assertEquals(WeiboAccessTokenKeeper.getUid(), weibo.uid);
	}

	@Test
	public void unlinkedOrExpiredAccountAsksToLinkFirst() {
		int fbBefore = SimpleFacebook.getInstance(mActivity).getPosts().size();
		DFOptions options = new DFOptions();
		options.setData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "x");
		View v = show(options);

		// Without a linked Facebook account the share dialog must not open; the yes/no question
		// appears, and yes opens the accounts page with no post made.
		click(v, R.id.btn_share_facebook);
		assertNull(shown("df_share"));
		View ask = shown("dlg_message_yn").getView();
		assertEquals("Facebook account not linked", ((TextView) ask.findViewById(R.id.ynTitle)).getText().toString());
		ask.findViewById(R.id.btnOK).performClick();
		assertNotNull(shown("df_social_accounts"));
		assertEquals(fbBefore, SimpleFacebook.getInstance(mActivity).getPosts().size());

		// A Weibo token past its expiry counts as unlinked.
		Oauth2AccessToken expired = new Oauth2AccessToken();
		expired.setUid("1");
		expired.setToken("old");
		// An expiry one second in the past makes the token invalid, so Weibo counts as unlinked
		// though a uid and token are stored.
		expired.setExpiresTime(System.currentTimeMillis() - 1000);
		WeiboAccessTokenKeeper.writeAccessToken(expired);
		click(v, R.id.btn_share_weibo);
		assertNull(shown("df_share"));
		ask = shown("dlg_message_yn").getView();
		assertEquals("Weibo account not linked", ((TextView) ask.findViewById(R.id.ynTitle)).getText().toString());
	}
}
