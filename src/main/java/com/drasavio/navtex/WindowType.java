package com.drasavio.navtex;

/**
 * FastFourierTransform compares only against FFT_NONE; any other value turns on its Hann window.
 */
public enum WindowType {
	FFT_NONE, //wave window unused
	FFT_HAMMING, //wave window using Hamming function
	FFT_HANNING, //wave window using Hanning function
	FFT_BLACKMAN, //wave window using Blackman function
	FFT_TRIANGULAR; //wave window using triangular function
	
	private WindowType()
	{}
}
