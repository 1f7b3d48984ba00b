/*
 * Reads and writes one ad key string in a private preferences file named after the app package,
 * with one editor opened in the constructor and reused by every write.
 */
package com.Albelio.TV.Online;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsKeys {
	  private SharedPreferences prefs;      // ANDROID preference file
	  private SharedPreferences.Editor editor;   // ANDROID preference file editor
	  String KEY_ADMOBKEY = "admobKey";
	
	
	  public AdsKeys(Context context)
	 {
		
		  prefs = context.getSharedPreferences(context.getPackageName() + ".prefs", Context.MODE_PRIVATE);
		  editor = prefs.edit();
	}
	
	  public String getAdmobKeys(){
		  return prefs.getString(KEY_ADMOBKEY, null);
	  }
	  
	  public void setAdmobKeys(String newValue)
	  {
		  boolean bNotifyEditor = true;
		  // Skips the write only when a stored key already equals the new one; a null newValue is
		  // still written.
		  if (this.getAdmobKeys() != null && this.getAdmobKeys().equals(newValue) )
		     bNotifyEditor = false;
		   
		  if (bNotifyEditor)
		  {
		     editor.putString(KEY_ADMOBKEY, newValue); 
		     editor.commit(); // persist the new key
		  }
	  }
	
}
