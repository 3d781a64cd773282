/*
 * Designs a recursive low-pass or high-pass filter as a chain of second-order sections and applies
 * it to blocks of 16-bit samples. design calls computeCoefficients, which fills forwardCoeffs and
 * feedbackCoeffs and clears the history; if any coefficient exceeds a size limit, design retries
 * with the order lowered by two. filter then runs the difference equation over 256 samples per
 * call, keeping input and output history between calls. It writes into one shared buffer that the
 * next call overwrites.
 */
package com.drasavio.navtex;

import java.util.Arrays;

public class IirFilter {
	double[] forwardCoeffs = new double[40+3];
	double[] feedbackCoeffs= new double[40+3] ;
	int order = 0 ;
	/**
	 * Index 0 holds the newest input and index j the input from j steps back; filter needs order +
	 * 1 entries here.
	 */
	double[] xHistory ; //[0] newest, [1]: x[i-1]
	double[] yHistory ;
	/**
	 * filter returns this same array each time, so callers must copy the data before the next
	 * call.
	 */
	short[] outputBuffer  = new short[512] ;
	short outputCounter = 0 ;

	/**
	 * The history is allocated before design because computeCoefficients clears it.
	 */
	IirFilter(double frequency, int filterType, int order, float samplingRate) {
		xHistory = new double[20*2];
		yHistory = new double[20*2];
		design(frequency, filterType, order, samplingRate);

	}
	
	/**
	 * FC and GC hold the numerator and denominator polynomials, offset by two so that k-1 and k-2
	 * stay in range. Each pole pair contributes one second-order section, which is multiplied into
	 * both polynomials. With dBr at 0 the poles keep the Butterworth positions.
	 */
	private void computeCoefficients(double freq, int filterType, int orderIn, float samplingRate) {	
		//freq : 0..f_N
		//filterType: 0=LP 1=HP
		//orderIn has to be even
		//ripple only 0...Chebbychev
		//samplingRate e.g. 44100

		int k, i, j;
		double beta, gamma, delta, alpha, Q, F, P, D, C, d2; 
		double omega, epsilon, REPY, IMPY ;
		double A,B,C0,C1,E, b0,b1,b2,a1,a2;
		double dBr, kappa;
		double[] FC = new double[24], GC = new double[24],fac2 = new double[24],fac3 = new double[24];
		
		order = orderIn ;

		for (i = 0; i <= 22; i++) {
			FC[i] = 0. ;
			GC[i] = 0. ;
		}
		FC[2] = 1. ;
		GC[2] = 1. ;
		// omega is the cutoff as a fraction of the sampling rate; 1000 Hz at 44100 gives about
		// 0.0227.
		omega = freq/samplingRate ;

		dBr = 0 ;

		// Pole pair i sits at angle pi/(2n) + (i-1)pi/n, so n = 4 gives pi/8 and 3pi/8. An odd
		// order drops a pole because order/2 rounds down.
		for (i = 1; i <= order/2; i++) {
			REPY = -Math.cos(Math.PI/(order*2.f) + (i-1)*Math.PI/order);
			IMPY = Math.sin(Math.PI/(order*2.f) + (i-1)*Math.PI/order);
			if (dBr != 0) {
				kappa = 100. / (100. - dBr);
				gamma = (Math.sqrt(Math.pow(kappa, 2) - 1));
				epsilon = gamma;
				beta = (1.f / order) * Math.log(1. / gamma + Math.sqrt(1 + 1. / Math.pow(gamma, 2)));
				F = Math.exp(beta);
				C = Math.exp(-beta);
				P = (F + C) / 2.;
				Q = (F - C) / 2.;
				D = Math.log(Math.sqrt(1. / Math.pow(epsilon, 2) - 1) + (1. / epsilon));
				alpha = (1.f / order) * D;
				F = Math.exp(alpha);
				C = Math.exp(-alpha);
				d2 = (F + C) / 2.;
				REPY = REPY * Q / d2;
				IMPY = IMPY * P / d2;
			}
			// The prototype section comes from the bilinear transform with its cutoff at 1 radian
			// per sample (2tan(0.5)); delta is the target cutoff in radians per sample,
			// 2*pi*omega.
			alpha = 2. * Math.tan(0.5);
			delta = 2. * Math.PI * omega;
			D = Math.pow(REPY, 2) + Math.pow(IMPY, 2);
			C = 4 - (4 * REPY * alpha) + (Math.pow(alpha, 2) * D);
			b2 = (Math.pow(alpha, 2) / C);
			b1 = (2 * Math.pow(alpha, 2)/ C);
			b0 = (Math.pow(alpha, 2) / C);
			a1 = (8 - (2 * D * Math.pow(alpha, 2))) / C;
			a2 = (-4 - (REPY * 4 * alpha) - (D * Math.pow(alpha, 2))) / C;
			
			//transform if band conversion
			C1 = 0.;
			// C1 moves the 1-radian prototype cutoff to delta: the cosine ratio turns the section
			// into a high-pass and the sine ratio keeps it low-pass. Any other filterType leaves
			// C1 at 0, so the prototype is used unchanged.
			if (filterType == 1) {
				C1 = -Math.cos(delta / 2. + 0.5)
				/ Math.cos(delta / 2. - 0.5);           // <----   low pass to high pass
			}
			if (filterType == 0) {
				C1 = Math.sin(0.5 - delta / 2.)
				/ Math.sin(0.5 + delta / 2.);   // <----   low pass to low pass
			}

			// dx is the common denominator after the substitution. A, B and C are the section's
			// new numerator terms, and D and E its denominator terms; for high-pass, B and D
			// change sign.
			double dx = 1. +a1 * C1 - Math.pow(C1, 2) * a2;

			A = (b0 - (b1 * C1)+ (Math.pow(C1, 2.) * b2))/ dx;
			B = (-2.f * b0 * C1 + b1 + Math.pow(C1, 2) * b1 - 2.f * b2 * C1)/ dx;
			C = (Math.pow(C1, 2.f) * b0 - (b1 * C1) + b2)/ dx;
			D = (2.f * C1 + a1 + (Math.pow(C1, 2) * a1) - 2.f * a2 * C1)/ dx;
			E = (-Math.pow(C1, 2) - (C1 * a1) + a2)/ dx;
			if (filterType == 1)
				B = -B;
			if (filterType == 1)
				D = -D;

			for (j = 0; j <= 22; j++) {
				fac2[j] = FC[j];
				fac3[j] = GC[j];
			}
			// Each new polynomial term combines the copied terms shifted by 0, 1 and 2 places,
			// weighted by A, B, C for FC and by 1, -D, -E for GC.
			for (k = 2; k <= 22; k++) {
				FC[k] = (A * fac2[k]) + (B * fac2[k - 1]) + (C * fac2[k - 2]);
				GC[k] = (fac3[k] - (D * fac3[k - 1])) - (E * fac3[k - 2]);
			}
		}

		// This drops the leading denominator 1 and shifts both arrays down by two. GC is negated
		// so that filter can add feedbackCoeffs[j]*y[j] directly.
		GC[2] = 0.;

		for (k = 0; k <= 20; k++) {
			FC[k] = FC[k + 2];
			GC[k] = -GC[k + 2];
		}

		C0 = 0.;
		C1 = 0.;

		// The gain is C0/(1-C1), taken at DC for low-pass (plain sums) or at Nyquist for high-pass
		// (alternating signs). Dividing FC by it sets that gain to 1.
		for (k = 0; k <= 20; k++) {
			if (filterType == 0)
				C0 = C0 + FC[k];
			if (filterType == 0)
				C1 = C1 + GC[k];
			if (filterType == 1)
				C0 = C0 + FC[k] * Math.pow(-1., k);
			if (filterType == 1)
				C1 = C1 + GC[k] * Math.pow(-1., k);
		}
		D = C0 / (1. - C1);
		for (k = 0; k <= 20; k++) {
			FC[k] = FC[k] / D; // Normalise
		}
		for (k = 0; k <= 22; k++) {
			forwardCoeffs[k] = FC[k];
			feedbackCoeffs[k] = GC[k];
		}
		Arrays.fill(xHistory, 0.f) ;
		Arrays.fill(yHistory, 0.f) ;
	}

	/**
	 * At 22050 Hz, a cutoff under 100 Hz or over 10000 Hz tightens the coefficient bound from 240
	 * to 40.
	 */
	public void design( double freq, int filterType, int order, float samplingRate) {
		// freq : 0..f_N
		// filterType: 0:LP 1:HP
		// samplingRate e.g. 44100
		int maxCoeff = 240;
		if ((samplingRate == 22050f) && (freq < 100.)) {
			maxCoeff = 40; // too narrow a bandwidth is a problem
		}
		if ((samplingRate == 22050f) && (freq > 10000.)) {
			maxCoeff = 40; // filter will begin to be unstable at this point
		}
		// If any of the first 22 coefficients exceeds maxCoeff, the design is retried two orders
		// lower, so order 8 fails and 6 is tried. Once the lowered order reaches 0 the loop stops
		// and keeps the last coefficients, whether or not they passed.
		while (true) { // in case of instability try lower order
			computeCoefficients(freq, filterType, order, samplingRate);
			boolean stable = true ;
			for (int i = 0; i < 22; i++) {//find untrustworthy coeffs, easier test
				if (Math.abs(forwardCoeffs[i]) > maxCoeff || Math.abs(feedbackCoeffs[i]) > maxCoeff)
					stable = false;
			}
			order -= 2;
			if (stable || order <= 0 )
				break;
		}
	}
	/**
	 * Only the first 256 samples of input are processed, so input must hold at least 256.
	 */
	public short[] filter( short[] input) {
		for (int i = 0; i < 256; i++) {//NudelIns : letzten Wert ist erster
			// The history moves one place older before the new sample is stored at index 0.
			System.arraycopy(xHistory, 0, xHistory, 1, order);
			xHistory[0] = input[i] ;
			yHistory[0] = forwardCoeffs[0] * xHistory[0] ;
			for ( int j = 1 ; j <= order ; j++ ) 
			{
				yHistory[0] += forwardCoeffs[j] * xHistory[j] + feedbackCoeffs[j] * yHistory[j] ;
			}			
			// Shifting after the sum puts this output at yHistory[1] when the next sample arrives.
			System.arraycopy(yHistory, 0, yHistory, 1, order);
			// The cast truncates, and outputs beyond the short range keep only their low 16 bits,
			// so they wrap rather than clip.
			outputBuffer[i] = (short)yHistory[0] ;
		}
		return outputBuffer;
	}
}
