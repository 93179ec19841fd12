package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Preview dialog for an image the user is about to send. Images of 1.9 MB or more are recompressed
 * to JPEG in the background before Send is allowed. The host activity must implement
 * NoticeDialogListener.
 */
public class ImageSharingDialog extends DialogFragment
{

	// Use this instance of the interface to deliver action events
	NoticeDialogListener		listener;
	String						imagePath;
	ImageView					previewImage;
	ProgressBar					progressBar;
	boolean						uploading = false;
	AlertDialog					dialog;
	Button						sendButton = null;
	ImageResizeTask				resizeTask;

	public static DialogFragment newInstance(String imgPath)
	{
		DialogFragment fragment = new ImageSharingDialog();
		Bundle args = new Bundle();
		args.putString("imgPath", imgPath);
		fragment.setArguments(args);

		return fragment;
	}

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks. Each method
	 * passes the DialogFragment in case the host needs to query it.
	 */
	interface NoticeDialogListener
	{
		public void onDialogPositiveClick(DialogFragment dialog, String imagePath);
		public void onDialogNegativeClick(DialogFragment dialog);
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction

		imagePath = getArguments().getString("imgPath");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.welraro_dialog_image_sharing, null);
		progressBar = (ProgressBar) v.findViewById(R.id.dialogProgressBar);
		previewImage = (ImageView) v.findViewById(R.id.dialogImagePreview);

		builder.setView(v)
				.setPositiveButton(R.string.label_btn_send, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Guards the case where the button is pressed while resizing is still in
						// progress.
						if (uploading)
						{
							Toast.makeText(getActivity(), "Please wait while the image is loaded", Toast.LENGTH_LONG).show();
						}
						else
						{
							// Send the positive button event back to the host activity
							listener.onDialogPositiveClick(ImageSharingDialog.this, imagePath);
							// imagePath may by now point to the resized copy made by
							// ImageResizeTask.
							ImageSharingDialog.this.getDialog().cancel();
						}
					}
				})
				.setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Send the negative button event back to the host activity
						listener.onDialogNegativeClick(ImageSharingDialog.this);
						// On cancel the file at imagePath is deleted, which may be either the
						// picked file or the resized copy.
						File file = new File(imagePath);
						// The resize is cancelled before the delete so that it stops working on
						// the file.
						if (resizeTask != null && !resizeTask.isCancelled())
						{
							resizeTask.cancel(true);
						}
						if (file.exists())
						{
							file.delete();
						}

						ImageSharingDialog.this.getDialog().cancel();
					}
				});

		// An empty path throws nothing here, but the preview is skipped.
		if (imagePath.trim().length() > 0)
		{
			ImageLoadingOptions imageLoadingOptions = new ImageLoadingOptions.Builder()
					.load(imagePath)
					.placeholderImage(Integer.valueOf(R.drawable.welraro_icon))
					.build();
			ImageLoader.downloadInto(previewImage, imageLoadingOptions);
		}

		// Create the AlertDialog object and return it
		dialog = builder.create();
		// sendButton exists only once the dialog is shown, so its enabled state is set here and
		// kept in sync with uploading.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{

			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				sendButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				//prevent sending while the image is being prepared
				if (uploading)
				{
					sendButton.setEnabled(false);
				}
				else
				{
					sendButton.setEnabled(true);
				}
			}
		});
		// The task starts on each onCreateDialog call, which also happens when the dialog is
		// recreated.
		resizeTask = new ImageResizeTask();
		resizeTask.execute();

		return dialog;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try
		{
			// Instantiate the NoticeDialogListener so we can send events to the host
			listener = (NoticeDialogListener) activity;
		}
		catch (ClassCastException e)
		{
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	/**
	 * Result codes are 1 for ok, 0 for failed and 2 for too large. The short values are compared
	 * against a boxed Short in onPostExecute.
	 */
	class ImageResizeTask extends AsyncTask<Void, Void, Short>
	{
		private final short	resultOk		= 1;
		private final short	resultFailed	= 0;
		private final short	resultTooLarge	= 2;

		@Override
		protected void onPreExecute()
		{
			// The NullPointerException catch covers views that are missing when the task starts.
			try
			{
				uploading = true;
				if (sendButton != null)
				{
					sendButton.setEnabled(false);
				}
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}

		}

		@Override
		protected Short doInBackground(Void... voids)
		{
			try
			{
				Bitmap bp = BitmapFactory.decodeFile(imagePath.replace("file://", ""));
				File photoFile = new File(imagePath.replace("file://", ""));
				// The resized copy goes into the app's external "other2" directory under the same
				// file name.
				File appFilesDirectory = getActivity().getExternalFilesDir("other2");

				String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
				File resizedImage = new File(appFilesDirectory, fileName);
				// sizes are in MB; images under 1.9 MB are sent as they are
				float imageFileSizeBeforeCompression = photoFile.length() / 1000000F;
				if (imageFileSizeBeforeCompression < 1.9) return resultOk;
				boolean compressResult = compressToFile(70,resizedImage,bp);
				float imageFileSize = resizedImage.length() / 1000000F;
				if (compressResult && (imageFileSize < 1.9))
				{
					imagePath = "file://" + resizedImage.getAbsolutePath();
				}
				else
				{
					//if direct compression is not possible, reduce bitmap size by 33%
					float ratio = 3 / 2F;
					int newWidth = (int) (bp.getWidth() / ratio);
					int newHeight = (int) (bp.getHeight() / ratio);
					bp = Bitmap.createScaledBitmap(bp, newWidth, newHeight, true);
					compressToFile(70, resizedImage, bp);
					if (resizedImage.exists())
					{
						float fileLength = resizedImage.length() / 1000000F;
						if (fileLength < 1.9)
						{
							imagePath = "file://" + resizedImage.getAbsolutePath();
						}
						else
						{
							return resultTooLarge;
						}
					}
					else
					{
						return resultFailed;
					}

				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return resultFailed;
			} catch (OutOfMemoryError e){
                e.printStackTrace();
                return resultTooLarge;
            }
			return 1;
		}

		/**
		 * Writes the bitmap as JPEG at the given quality. It returns false when the file can't be
		 * opened.
		 */
		private boolean compressToFile(int quality,File src,Bitmap bitmap)
		{
			boolean result = false;
			try
			{

				FileOutputStream fos = new FileOutputStream(src);
				result = bitmap.compress(Bitmap.CompressFormat.JPEG,quality,fos);

			}
			catch (FileNotFoundException e)
			{
			}
			return result;
		}
		@Override
		protected void onPostExecute(Short result)
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				uploading = false;
				if (sendButton != null)
				{
					sendButton.setEnabled(true);
				}
				// On failure or an oversized image, the host is told the send was cancelled and
				// the dialog closes.
				if (result == resultFailed)
				{
					Toast.makeText(getActivity(), "Couldn't prepare image. Please try again", Toast.LENGTH_LONG).show();
					// Send the negative button event back to the host activity
					listener.onDialogNegativeClick(ImageSharingDialog.this);
					ImageSharingDialog.this.getDialog().cancel();
				}
				else if (result == resultTooLarge)
				{
					Toast.makeText(getActivity(), "Image is too large to upload.", Toast.LENGTH_LONG).show();
					// Send the negative button event back to the host activity
					listener.onDialogNegativeClick(ImageSharingDialog.this);
					ImageSharingDialog.this.getDialog().cancel();
				}
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}
}
