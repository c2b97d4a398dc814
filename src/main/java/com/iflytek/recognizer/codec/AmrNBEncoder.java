package com.iflytek.recognizer.codec;

/************************************************************************************
* AMR-NB audio encoder backed by the native AmrNBEncoder library.
*	
**/
public class AmrNBEncoder {
	static{
		// Loaded in the static initializer, so the native library must be present before any
		// method of this class is called.
		System.loadLibrary("AmrNBEncoder");
	}
	///<summary>
	/// Encodes one frame of PCM audio
	/// </summary>
	/// <param name="sample">
	/// PCM audio frame
	///</param> 
	/// <returns>
	/// encoded AMR-NB frame
	/// </returns>
	public static native byte[] encodeFrame(byte[] sample);
	
	///<summary>
	/// Initializes the AMR-NB encoder
	///</summary> 
	///<returns>
	/// status
	/// </returns>
	public static native int init();

	///<summary>
	/// Releases the AMR-NB encoder
	///</summary> 
	///<returns>
	/// status
	/// </returns>
	public static native int unInit();
	
}
