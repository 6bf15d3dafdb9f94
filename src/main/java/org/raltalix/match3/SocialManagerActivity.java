/*
 * Signs in to VK with wall permission as soon as the activity is created, then opens a share
 * dialog with a photo and a store link. The text comes from the MESSAGE_TO_SHARE extra of the
 * launching intent and is read only after login succeeds in onActivityResult. A completed share
 * notifies the game engine and closes the activity, and a cancelled share just closes it.
 */
package org.raltalix.match3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.dialogs.VKShareDialog;

import java.util.Random;

public class SocialManagerActivity extends FragmentActivity {
	
	/**
	 * Intent extra key for the text to share; the launching intent must carry extras, because
	 * onResult uses them directly.
	 */
	public final static String MESSAGE_TO_SHARE = "MESSAGE_TO_SHARE";
	
	private static final String TAG = "SocialManagerActivity";
	/**
	 * Permission scope requested at login; posting the share needs wall access.
	 */
	private static String[] sMyScope =
	        new String[]{
	                "wall"
	        };	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate 0");
		Init();
		
        // The login result comes back through onActivityResult, which starts the share.
        VKSdk.login(this, sMyScope);
        
	}
	
	private void Init()
	{
		
	}
	/**
	 * Picks one of two fixed photo attachments with equal chance, starting from the first.
	 */
	private VKApiPhoto GetRandomIcon()
	{
		Random rand = new Random();
		boolean useAlternativeIcon = rand.nextBoolean();
		
		VKApiPhoto photo = new VKApiPhoto("photo275516523_358196808");		
		if (useAlternativeIcon)
		{
			photo = new VKApiPhoto("photo275516523_358196805");
		}
		return photo;
	}
	
	private void vkShareMessage(String message) {
		
		Log.i(TAG, "vkShareMessage(" + message + ")"); 

		VKPhotoArray share = new VKPhotoArray();
		share.add(this.GetRandomIcon());
				
		new VKShareDialog().setText(message)
        .setUploadedPhotos(share)
        .setAttachmentLink("Match3", "http://play.google.com/store/apps/details?id=org.raltalix.match3")
        .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                //handle success shared
            	Log.i(TAG, "onVkShareComplete");
            	// The engine hears about a completed share before the activity closes.
            	GameEngineInterface.nativeOnAppShared();
            	finish();
            }

            @Override
            public void onVkShareCancel() {
            	Log.i(TAG, "onVkShareCancel");
            	finish();
                //handle canceled share
            }

            @Override
            public void onVkShareError(VKError error) {
            }
        })
        .show(getSupportFragmentManager(), "VK_SHARE_DIALOG");		
		
	}
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the VK SDK does not claim are passed on to the superclass.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // Пользователь успешно авторизовался
            	Intent t = getIntent();
            	Bundle b = t.getExtras();
            	
            	// Reads the text from the launching intent only after login, so the intent must
            	// still be the one that started this activity.
            	String message =  b.getString(MESSAGE_TO_SHARE);
            	vkShareMessage(message);
            }
            @Override
            public void onError(VKError error) {
                // Произошла ошибка авторизации (например, пользователь запретил авторизацию)
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	
	
	
}
