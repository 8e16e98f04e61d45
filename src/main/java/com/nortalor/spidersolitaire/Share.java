/*
 * Opens Android share sheets for text and images. Every static method reads the static
 * AppActivity, so the constructor or getInstance must run first. The generic path decodes an image
 * file, inserts it into MediaStore, and attaches the returned URI. The WhatsApp paths first check
 * that the package is installed, showing a toast if not. They re-encode the image as a JPEG in
 * external storage and attach it through FileProvider. shareGameLinkWithPhoneApps builds the
 * subject and message, then starts the generic share on the UI thread.
 */
package com.nortalor.spidersolitaire;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.nortalor.common.MyConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Share {
	static Share share;
	/**
	 * Replaced by each constructor call, but getInstance constructs only once.
	 */
	static AppActivity activity;

	public Share(AppActivity appActivity) {
		activity = appActivity;
	}

	public static void genericPostPictureOnApps(String strPath, String subject,
			String desc) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.setType("text/plain");
			String path = null;
			if (!strPath.equals("")) {
				File file = new File(strPath);
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				// If decoding fails, path stays null; Uri.parse then throws, the catch below
				// prints it, and no chooser opens.
				if (bmp != null)
					path = MediaStore.Images.Media.insertImage(
							activity.getContentResolver(), bmp,
							com.nortalor.common.MyConstants.APPNAME, null);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
				intent.setType("image/*");

				// To Delete where we have saved file from path variable
				File fdelete = new File(Uri.parse(path).getPath());
				if (fdelete.exists()) {
					if (fdelete.delete()) {
						System.out.println("file Deleted :"
								+ Uri.parse(path).getPath());
					} else {
						System.out.println("file not Deleted :"
								+ Uri.parse(path).getPath());
					}
				}
			}
			activity.startActivity(Intent.createChooser(intent, "Share Image"));
		} catch (Exception ex) {
			System.out.println("Exception-----" + ex.toString());
		}
	}

	/**
	 * Shares only the subject and text, under a chooser titled "Share Your Success".
	 */
	public static void genericShareWithSubjectAndMessage(String subject,
			String desc, String strPath) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.setType("text/plain");

			activity.startActivity(Intent.createChooser(intent,
					"Share Your Success"));
		} catch (Exception ex) {
			System.out.println("Exception-----" + ex.toString());
		}
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content URI built from _ID. With no row and an existing file, it inserts a row and
	 * returns that URI. With no row and no file, it returns null. The cursor is closed on each
	 * path.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else {
			if (cursor != null)
				cursor.close();
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * Once an instance exists, later activity arguments are ignored and the stored activity stays
	 * as first given.
	 */
	public static Share getInstance(AppActivity activity) {
		if (share == null) {
			share = new Share(activity);
		}
		return share;
	}

	/**
	 * Returns true when the Facebook package is installed; otherwise it toasts on the UI thread
	 * and returns false.
	 */
	static Boolean isFacebookAppAvailableInPhone() {

		if (isPackageInstalled(SharingHelper.SHARE_WITH.FACEBOOK.getAppName(), activity) == true) {
			return true;
		} else {
			try {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "Please install Facebook App",
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {

			}
			System.out.println("Facebook app  is install");
			return false;
		}
	}

	private static boolean isPackageInstalled(String packagename,
			Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is how absence is detected.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Boolean isWhatsAppAvailableInPhone() {
		if (isPackageInstalled(SharingHelper.SHARE_WITH.WHATS_APP.getAppName(), activity)) {
			return true;
		} else {
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Please Install Whatsapp",
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
			}
			return false;
		}
	}

	
	public static void shareGameLinkWithPhoneApps(final String image, int openPopUpFor, final int typeOfShare, String message){
		String subjectMessage = "";
		// DC_LEADERBOARD sets a subject and keeps the message; any other type appends
		// SHARE_LINK_GENERIC and leaves the subject empty.
		switch(typeOfShare){
			case MyConstants.DC_LEADERBOARD:
				subjectMessage = "Try Spider Solitaire by Example Games!";
				break;
			default:
				message += "\n" + MyConstants.SHARE_LINK_GENERIC;
				break;
		}
		
		System.out.println("openNewAchievementPopUp shareGameLinkWithPhoneApps :- " + message);
		try {
			final String msg = message;
			final String sub = subjectMessage;
			// The chooser is started from the UI thread, so callers on any thread can use this.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (typeOfShare) {
					case MyConstants.DC_LEADERBOARD:
						Share.genericPostPictureOnApps(image, sub, msg);
						break;
					default:
						Share.genericPostPictureOnApps(image, sub, msg);
						break;
					}
				}
			});
		} catch (Exception ex2) {
			System.out.println("exception " + ex2.toString());
		}
	}
	
	
	/**
	 * Returns without sharing if WhatsApp is missing. Otherwise it records the image path and
	 * count in AppActivity statics and shares the text plus SHARE_LINK_WHATSAPP. The image, if
	 * any, is copied under a file name chosen by typeOfShare.
	 */
	public static void shareImageWhatsApp(String imagePath, int numberOfPostImage,
			int typeOfShare, String message) {
		System.out.println("share shareImageWhatsApp");
		String text = message + "\n" + MyConstants.SHARE_LINK_WHATSAPP;
		if (isWhatsAppAvailableInPhone() == false) {
			return;
		}
		System.out.println("share after shareImageWhatsApp");
		AppActivity.whatsAppPostImageName = imagePath;
		AppActivity.numberOfPostImage = numberOfPostImage;
		// For score sharing and achievement sharing image name will be changed
		String ImageName = "";
		switch (typeOfShare) {
		case MyConstants.ACHIEVEMENT_SHARE:
			ImageName = "spider_solitaire_achievement.jpg";
			break;
		case MyConstants.LEADERBOARD_SHARE:
			ImageName = "spider_solitaire_leaderboard.jpg";
			break;

		case MyConstants.SCORE_SHARE:
			ImageName = "spider_solitaire_score.jpg";
			break;
		default:
			ImageName = "spider_solitaire_share.jpg";
			break;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					com.nortalor.common.MyConstants.APPNAME);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			if (!imagePath.equals("")) {
				System.out.println("sharing whatsapp with image");
				File file = new File(imagePath);
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Re-encodes at JPEG quality 100 into the external storage root. FileOutputStream
				// truncates, so each share of the same type overwrites the same file.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				File f = new File(Environment.getExternalStorageDirectory()
						+ File.separator + ImageName);
				FileOutputStream fo = null;
				try {
					f.createNewFile();
					fo = new FileOutputStream(f);
					fo.write(bytes.toByteArray());
					fo.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				intent.setType("image/*");
				String imageFilePath = Environment.getExternalStorageDirectory()
						+ File.separator + ImageName;
				File fileWithinMyDir = new File(imageFilePath);
				// The authority string must match a FileProvider declared with it, or
				// getUriForFile throws and the catch below prints a message.
				intent.putExtra(Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(activity,
								"com.nortalor.spidersolitaire.provider",
								fileWithinMyDir));
			} else {
				intent.setType("text/plain");
				System.out.println("sharing whatsapp with image");
			}
			// Restricts the intent to WhatsApp, so the chooser offers only its targets.
			intent.setPackage("com.whatsapp");
			activity.startActivity(Intent.createChooser(intent, "Share Image"));
		} catch (Exception e) {
			System.out.println("exception on whats sharing");
		}
	}

	public static void shareMessageAndSubjectWithWhatsapp(String subject,
			String message, String imagePath) {
		if (isWhatsAppAvailableInPhone() == false) {
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_SEND);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					com.nortalor.common.MyConstants.APPNAME);
			// imagePath is parsed directly as a URI and is not checked, while the type stays
			// text/plain.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
			intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			intent.setType("text/plain");
			intent.setPackage("com.whatsapp");
			activity.startActivity(Intent.createChooser(intent, "Share Image"));
		} catch (Exception e) {
			System.out.println("exception on whats sharing");
		}
	}

	/**
	 * Form-encodes the text in UTF-8, for example "a b&c" becomes "a+b%26c". UTF-8 support is
	 * required on every Java platform, so the RuntimeException is not reached.
	 */
	public static String urlEncode(String text) {
		String textEncodeString;
		try {
			textEncodeString = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("URLEncoder.encode() failed for " + text);
		}
		return textEncodeString;
	}

}
