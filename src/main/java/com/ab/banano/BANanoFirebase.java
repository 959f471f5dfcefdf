/*
 * Declares Firebase setup and sign-in calls for several providers. Every body is empty, so nothing
 * is configured or signed in on the Java side, and no call order is enforced.
 */
package com.ab.banano;

import anywheresoftware.b4a.BA;

/**
 * BANanoFirebase
*/
@BA.Author("Sam Example")
@BA.ShortName("BANAnoFirebase")
@BA.Hide
public class BANanoFirebase {
	 
	/**
	 * Takes the project settings as separate strings but stores none of them.
	 */
	public void Initialize(String name, String apiKey, String authDomain, String databaseURL, String projectId, String storageBucket, String messagingSenderId) {
	}

	
	public void AuthSignInWithEmail(boolean requireDisplayName) {
	}
	
	public void AuthSignInGoogle(String scopes, boolean forcesAccountSelection) {
	}
	
	public void AuthSignInFacebook(String scopes, boolean forcePasswordReEntry) {
	}
	
	public void AuthSignInGithub() {
	}
	
	public void AuthSignInTwitter() {
	}
	
	public void  AuthSignInPhoneNumber(String recaptchaType, String recaptchaSize, String recaptchaBadge, String defaultCountry, String defaultNationalNumber, String loginHint) {
	}

}
