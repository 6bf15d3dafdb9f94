/*
 * Stand-in for the VK SDK (not rebuilt): the share dialog shows the text, link and photos; Send
 * posts (numbered here, no network) and Cancel drops it.
 */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKPhotoArray;

public class VKShareDialog extends DialogFragment {
	private static int lastPostId;

	public interface VKShareDialogListener {
		void onVkShareComplete(int postId);
		void onVkShareCancel();
		void onVkShareError(VKError error);
	}

	private CharSequence text;
	private VKPhotoArray photos;
	private String linkTitle, link;
	private VKShareDialogListener listener;

	public VKShareDialog setText(CharSequence text) { this.text = text; return this; }
	public VKShareDialog setUploadedPhotos(VKPhotoArray photos) { this.photos = photos; return this; }
	public VKShareDialog setShareDialogListener(VKShareDialogListener l) { listener = l; return this; }

	public VKShareDialog setAttachmentLink(String title, String link) {
		linkTitle = title;
		this.link = link;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("VK")
				.setMessage(text + "\n" + linkTitle + ": " + link + "\n" + photos)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					// Send reports success with a local counter as the post id, starting at 1, and
					// nothing is posted; onVkShareError is never called.
					public void onClick(DialogInterface d, int which) { listener.onVkShareComplete(++lastPostId); }
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) { listener.onVkShareCancel(); }
				}).create();
	}
}
