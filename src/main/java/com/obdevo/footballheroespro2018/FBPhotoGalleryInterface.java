/*
 * Lets native code pick an image from the device gallery. DisplayPhotoGallery stores a native
 * callback pointer and starts a chooser for image content, using PROActivity's photo gallery
 * request code. The activity must forward onActivityResult here. On success the image is loaded,
 * scaled to 256x256, encoded as PNG and passed to native onSelectImage with the stored pointer.
 * Cancellation and load errors are only logged, and native code is not called back.
 */
package com.obdevo.footballheroespro2018;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FBPhotoGalleryInterface 
{
	 private static final String TAG = "FBPhotoGalleryInterface";
	 
	 /**
	  * Set in the static block from PROActivity's enum, so this request code matches the one the
	  * activity routes here.
	  */
	 private static final int PHOTO_ACTIVITY_ID;
	 
	 /**
	  * Fixed target size that ignores aspect ratio: a 1024x768 photo becomes 256x256 and is
	  * stretched.
	  */
	 private static final int MAX_WIDTH = 256;
	 private static final int MAX_HEIGHT = 256;
	 
	 private Activity m_ActivityContext = null;
	 private long m_pSelectCallback = 0;
			 
	 static 
	 {
	   System.loadLibrary("FootballHeroesPro2018");
	   PHOTO_ACTIVITY_ID = PROActivity.eActivity.eActivity_PhotoGallery.GetID();
	 }	 
	
	public FBPhotoGalleryInterface()
	{}
	
	public void Initialize( Activity a_Context )
	{
		m_ActivityContext = a_Context;
	}
	
	public void DisplayPhotoGallery( long a_pCallback )
	{
		Log.d(TAG, "Opening Photo Gallery");
		// Only one selection is tracked; a second call before the result arrives overwrites the
		// pointer.
		m_pSelectCallback = a_pCallback;
		
		Intent photoGalleryIntent = Intent.createChooser(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Choose an image");
		
		m_ActivityContext.startActivityForResult(photoGalleryIntent, PHOTO_ACTIVITY_ID);
	}
	
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	 {
	      if (requestCode == PHOTO_ACTIVITY_ID) 
	      {
	    	  // A cancelled chooser returns RESULT_CANCELED and ends here.
	    	  if (resultCode != Activity.RESULT_OK) 
	    	  {
	    		  Log.e(TAG, "Failed to fetch URI");
	          } 
	    	  else if (intent == null) 
	    	  {
	    		  Log.e(TAG, "URI returned null");
	    	  } 
	    	  else 
	    	  {	               
	    		  Uri imageUri = intent.getData();
	    		  try 
	    		  {
	    			  // The false filter flag selects unfiltered scaling, which is faster but
	    			  // coarser.
	    			  Bitmap image = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(m_ActivityContext.getContentResolver(), imageUri), MAX_WIDTH, MAX_HEIGHT, false);
	    			  
	    			  // Pass image into native
	    			  PassImageToNative( image );	    			  
	    		  } 
	    		  catch (FileNotFoundException e) 
	    		  {
	                      e.printStackTrace();
	              } 
	    		  catch (IOException e) 
	    		  {
	                      e.printStackTrace();
	              }
	    	  }
	      }
     }
	 
	 private FileInputStream GetSourceStream( Uri a_ImageUri ) throws FileNotFoundException
	 {
		 return (FileInputStream)m_ActivityContext.getContentResolver().openInputStream(a_ImageUri);
	 }
	 
	 private void PassImageToNative( Bitmap a_image )
	 {		 		 
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();
	     // PNG is lossless, so the quality value of 100 has no effect on the output.
	     a_image.compress(Bitmap.CompressFormat.PNG, 100, stream);
	     byte[] byteArray = stream.toByteArray();

	     onSelectImage( m_pSelectCallback, byteArray );
	     
	     // The bitmap is recycled only after onSelectImage returns. The byte array passed to
	     // native code is a separate copy from toByteArray.
	     a_image.recycle();
	     
	     try 
	     {
	         stream.close();
	     } 
	     catch (IOException e) 
	     {
	         e.printStackTrace();
	     }	     	     
	 }
	 
	 private native void onSelectImage( long a_pSelectCallback, byte[] a_byteArray );
}
