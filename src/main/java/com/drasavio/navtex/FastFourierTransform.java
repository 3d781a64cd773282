/*
 * Computes an in-place complex discrete Fourier transform of size values stored as interleaved
 * real and imaginary doubles. It uses a cosine/sine table and a radix-4 butterfly network that
 * ends with a radix-4 or radix-2 pass. The constructor fills the twiddle table (initTwiddles for
 * its lower half, initHalfTwiddles for its upper half) and a Hann window. transform may apply the
 * window, reorders the data with bitReversePermute, then runButterflies runs initialButterflies
 * and repeated combineStage passes. The index arithmetic assumes size is a power of two, and the
 * result is not divided by size.
 */
package com.drasavio.navtex;

public class FastFourierTransform 
{
	
	
    int size;			// number of elements in the transform
    int paddedLength;	// 2x the number of elements, we calculate the real and imaginary images
    /**
     * Slots 0 and 1 hold the lengths of the two twiddle halves (size/2 each). Slots from 2 on are
     * offsets that every bitReversePermute call rebuilds, so the twiddle and data permutations can
     * share one array.
     */
    int bitReverse[];	// bit reverse lookup table
    /**
     * The lower size/2 entries are (cos, sin) pairs from initTwiddles in bit-reversed pair order;
     * the upper size/2 come from initHalfTwiddles.
     */
    double twiddles[]; //complex sine and cosine lookup table
    /**
     * transform applies the window only when this is not FFT_NONE, the value the constructor sets;
     * every other value gives the same Hann window.
     */
    WindowType windowType;
    double scratch[] = new double[4];
    double window[];	//data window
    
    FastFourierTransform(int l)
    {
    	// Example: size 1024 gives (int)(32 + 0.5) + 2 = 34 slots; permuting its 2048 doubles uses
    	// offsets in slots 2 to 17.
    	int bitRevSize = (int) (Math.sqrt(l)+.5) + 2;	
    	//the lookup table can be no larger than the square root of the length +2
    	
        size = l;
        paddedLength = 2 * l;
        bitReverse = new int[bitRevSize];
        twiddles = new double[l]; //we need half as many twiddles as we have elements
        window = new double[2 * l];
    	
    	// initHalfTwiddles writes only at index size/2 and above, so it leaves the permuted lower
    	// half alone; running it second leaves bitReverse[1] at size/2.
    	initTwiddles();
    	initHalfTwiddles();
    	this.windowType = WindowType.FFT_NONE;
    	// Fills all 2·size entries, but transform reads only even indices, and window[2i] equals
    	// the Hann value at i/size, so a size-point window reaches the data.
    	fillHanningWindow(window, 2*l); //always use a hanning window here, no mattery what the gui dropdown might say
    }

    private static double hanningCoefficient(double x)
    {
        // x = 0 gives 0, x = 0.25 gives 0.5, x = 0.5 gives 1.
        return .5 - (.5 * Math.cos(x * 2.0 * Math.PI));
    }

    /**
     * Writes a periodic Hann shape (sample i at i/l, so it does not return to zero at the end)
     * into d[0..l−1], then scales it so the squares sum to l. Example l = 4: 0, 0.5, 1, 0.5;
     * squares sum to 1.5; factor √(4/1.5) ≈ 1.633. d needs at least l entries.
     */
    public static void fillHanningWindow(double d[], int l)
    {
        double d1 = 0.0D;
        for(int i = 0; i < l; i++)
        {
            d[i] = hanningCoefficient((double)i / l);
            d1 += d[i] * d[i];
        }

        double d2 = Math.sqrt(l / d1);
        for(int j = 0; j < l; j++)
            d[j] *= d2;

    }
    
    /**
     * Builds (cos, sin) pairs for angles from 0 to a quarter turn. A direct loop covers up to an
     * eighth turn, and the mirror entry at size/2 − i holds (sin, cos) of the same angle. The
     * pairs are then permuted into bit-reversed order. Example size 16: θ = π/16, pairs (1, 0),
     * (cos π/8, sin π/8), (cos π/4, cos π/4), (sin π/8, cos π/8); the permutation swaps pairs 1
     * and 2, putting cos π/4 at index 2.
     */
    void initTwiddles()
    {  	
    	bitReverse[0]=paddedLength/4;
    	bitReverse[1]=1;
        // With size at most 4 nothing is written; at fftLength 8 or less runButterflies reads no
        // twiddles.
        if(bitReverse[0] > 2)//if there are more than 2 elements
        {
            int nn = bitReverse[0] >> 1;
            double theta = Math.atan(1.0)/nn;

            twiddles[0] = 1.0D;
            twiddles[1] = 0.0D;
            twiddles[nn] = Math.cos(nn * theta);
            twiddles[nn + 1] = twiddles[nn];
            // For size 8 the three pairs already written need no reordering.
            if(nn > 2)
            {
                for(int i=2; i<nn; i+=2)
                {
                    double c = Math.cos(i * theta);
                    double s = Math.sin(i * theta);
                    twiddles[i] = c;
                    twiddles[i + 1] = s;
                    twiddles[bitReverse[0] - i    ] =  s;
                    twiddles[bitReverse[0] - i + 1] =  c;
                }

                // Afterwards twiddles[2] holds cos(π/4), which combineStage and initialButterflies
                // read as their fixed eighth-turn factor.
                bitReversePermute(bitReverse[0], bitReverse, twiddles);
            }
        }
    }
    
    /**
     * One radix-4 pass over groups of four legs, each leg stride doubles apart. The group at
     * offset 0 needs no twiddle and the group at 4·stride uses fixed eighth-turn factors. Each
     * later pair of groups, 8·stride doubles apart, takes factors from the next twiddle pair.
     * runButterflies calls it with stride 8, 32, 128, … on the previous pass's output.
     */
    void combineStage(int fftLength, int stride, double data[])
    {
    	double t11, t12, t13, t14, sinValue, cosValue, t21, t22, t23, t24;
        double butterB, tempButter;
    	// Example stride 8: one group spans 32 doubles and the twiddled loop steps 64.
    	int lengthS1 = stride<<2;
    	int lengthS2 = lengthS1+lengthS1;
    	
    	for(int i=0; i<stride; i+=2)
    	{
    		int i1 = i + stride;
    		int i2 = i1+stride;
    		int i3 = i2+stride;
    		// Sums and differences of legs 0/1 and 2/3. A difference is multiplied by ±i by
    		// swapping its real and imaginary parts with a sign, so no table read is needed.
    		t11    = data[i]  + data[i1];
    		t12    = data[i+1]+ data[i1+1];
    		t13    = data[i] - data[i1];
    		t14    = data[i+1]-data[i1+1];
    		t21    = data[i2]+ data[i3];
    		t22    = data[i2+1]+ data[i3+1];
    		t23    = data[i2]- data[i3];
    		t24    = data[i2+1]- data[i3+1];
    		data[i]    = t11+t21;
    		data[i+1]  = t12+ t22;
    		data[i2]   = t11- t21;
    		data[i2+1] = t12-t22;
    		data[i1]   = t13- t24;
    		data[i1+1] = t14+t23;
    		data[i3]   = t13+t24;
    		data[i3+1] = t14-t23;
    	}
    	// Legs i1 and i3 are multiplied by 0.7071·(1 + i) and 0.7071·(−1 + i), and leg i2 by i
    	// (real and imaginary swapped with a sign).
    	cosValue = twiddles[2];
    	for(int i=lengthS1; i<stride+lengthS1; i+=2)
    	{
    		int i1 = i+stride;
    		int i2 = i1+stride;
    		int i3 = i2+stride;
    		t11    = data[i]     + data[i1];
    		t12    = data[i + 1] + data[i1 + 1];
    		t13    = data[i]     - data[i1];
    		t14    = data[i + 1] - data[i1 + 1];

    		t21    = data[i2]     + data[i3];
    		t22    = data[i2 + 1] + data[i3 + 1];
    		t23    = data[i2]     - data[i3];
    		t24    = data[i2 + 1] - data[i3 + 1];

    		data[i]      =  t11        + t21;
    		data[i + 1]  =  t12        + t22;
    		data[i2]     =  t22        - t12;
    		data[i2 + 1] =  t11        - t21;
    		
    		tempButter   =  t13        - t24;
    		butterB      =  t14        + t23;
    		data[i1]     =  (tempButter - butterB) * cosValue;
    		data[i1 + 1] =  (tempButter + butterB) * cosValue;
    		tempButter   =  t24 + t13;
    		butterB      =  t23 - t14;
    		data[i3]     =  (butterB   - tempButter) * cosValue;
    		data[i3 + 1] =  (butterB   + tempButter) * cosValue;
    	}
    	
    	int ii=0;
    	for(int i=lengthS2; i<fftLength; i+=lengthS2) //blocks with twiddle factors
    	{
    		// ii runs 2, 4, 6, …; i2 = 2·ii reads a pair whose angle is half that of the pair at
    		// ii. Example fftLength 2048, stride 32: i = 256 … 1792, seven groups, ii up to 14.
    		ii+=2;
    		int i2 = ii*2;
    		cosValue = twiddles[ii];
    		sinValue = twiddles[ii+1];
    		double w2 = twiddles[i2];
    		double w2i= twiddles[i2+1];
    		// Take the pair at i2 as angle a and (cosValue, sinValue) as 2a. Then cos 3a = cos a −
    		// 2·sin 2a·sin a and sin 3a = 2·sin 2a·cos a − sin a give the third leg's factor
    		// without another lookup.
    		double w3 = w2-2.0*sinValue*w2i;
    		double w3i= 2.0*sinValue*w2-w2i;
    		
    		for(int j=i; j<stride+i; j+=2)
    		{
    			int j1 = j+stride;
    			int j2 = j1+stride;
    			int j3 = j2+stride;
    			
    			t11 = data[j]   + data[j1];
    			t12 = data[j+1] + data[j1 + 1];
    			t13 = data[j]   - data[j1];
    			t14 = data[j+ 1]- data[j1 + 1];

    			t21 = data[j2]   + data[j3];
    			t22 = data[j2+1] + data[j3 + 1];
    			t23 = data[j2]   - data[j3];
    			t24 = data[j2+1] - data[j3 + 1];

    			data[j] = t11 + t21;
		    	data[j + 1] = t12 + t22;
    			tempButter = t11 - t21;
			    butterB = t12 - t22;
    			data[j2]     =   cosValue * tempButter - sinValue * butterB;
			    data[j2 + 1] =   tempButter * sinValue + butterB * cosValue;
    			tempButter   =   t13 - t24;
			    butterB      =   t14 + t23;
    			data[j1 + 0] =   w2 * tempButter - w2i * butterB;
			    data[j1 + 1] =   tempButter * w2i + butterB * w2;
			    tempButter   =   t13 + t24;
			    butterB      =   t14 - t23;
    			data[j3 + 0] =   w3 * tempButter - w3i * butterB;
			    data[j3 + 1] =   tempButter * w3i + butterB * w3;
    		}
    		
    		// The second group reads the next table pair. Its middle leg turns by (−sinValue,
    		// cosValue), i times the first group's factor, so cosValue plays sin 2a in the same
    		// identity.
    		w2 = twiddles[i2 + 2];
    		w2i = twiddles[i2 + 3];
    		w3 = w2 - 2.0 * cosValue * w2i;
    		w3i = 2.0 * cosValue * w2 - w2i;

    		for(int j=i+lengthS1; j<i+lengthS1+stride; j+=2)
    		{
    			int j1 = j+stride;
    			int j2 = j1+stride;
    			int j3 = j2+stride;

    			t11 = data[j]   + data[j1];
			    t12 = data[j + 1] + data[j1 + 1];
    			t13 = data[j]   - data[j1];
			    t14 = data[j + 1] - data[j1 + 1];

			    t21 = data[j2]  + data[j3];
			    t22 = data[j2 + 1]  + data[j3 + 1];
			    t23 = data[j2]  - data[j3];
			    t24 = data[j2 + 1]  - data[j3 + 1];

			    data[j] = t11 + t21;
			    data[j + 1] = t12 + t22;
			    tempButter = t11 - t21;
			    butterB = t12 - t22;
			    data[j2 ]   = -sinValue * tempButter - cosValue * butterB;
			    data[j2 + 1] = tempButter * cosValue + butterB * -sinValue;
			    tempButter = t13 - t24;
			    butterB = t14 + t23;
			    data[j1] = w2 * tempButter - w2i * butterB;
			    data[j1 + 1] = tempButter * w2i + butterB *  w2;
			    tempButter = t13 + t24;
			    butterB = t14 - t23;
			    data[j3] = w3 * tempButter - w3i * butterB;
			    data[j3 + 1] = w3 * butterB + tempButter * w3i;
    		}

    	}
    }
    
    /**
     * Runs every butterfly pass over fftLength doubles already reordered by bitReversePermute.
     * Example fftLength 2048: initialButterflies, then combineStage at stride 8, 32 and 128,
     * leaving stride 512 and a final radix-4 pass since 512·4 = 2048. For 1024 the stride also
     * ends at 512, and a radix-2 pass finishes.
     */
    void runButterflies(int fftLength, double[] data)
    {
    	double temp1;    //temporary variables
    	double temp11;
    	double temp2;
    	double temp21;
    	double temp3;
    	double temp31;
    	double temp4;
    	double temp41;
    	int    stride = 2;
    	// At 8 doubles or fewer, stride stays 2 and only the final pass runs: radix-4 for 8,
    	// radix-2 for 4.
    	if(fftLength > 8) //more than 8 values: run the radix-4 stages
    	{
    		//first stage on blocks of 16 values
    		initialButterflies(fftLength, data);
    		stride = 8;
    		// i tracks stride; the loop stops once another four-way split would reach fftLength.
    		for(int i = 8; i * 4 < fftLength; i *= 4)
    		{
    			combineStage(fftLength, stride, data);
    			stride *= 4;
    		}
    	}
    	
    	// Four legs stride apart finish with only ±i rotations.
    	if(stride * 4 == fftLength)
    	{
    		for(int i=0; i<stride; i+=2)
    		{
    			int i1 = i+stride;
    			int i2 = i1+stride;
    			int i3 = i2+stride;
    			
    			temp1 =data[i]    + data[i1];
    			temp2 =data[i+1]  + data[i1+1];
    			temp3 =data[i]    - data[i1];
    			temp4 =data[i + 1]- data[i1 + 1];          		
    			temp11 =data[i2]   + data[i3];
    			temp21 =data[i2 + 1] + data[i3 + 1];
    			temp31 =data[i2] - data[i3];
    			temp41 =data[i2 + 1] - data[i3 + 1];
    			data[i] =   temp1 + temp11;
    	    	data[i + 1] = temp2 + temp21;
    			data[i2] =   temp1 - temp11;
    			data[i2 + 1] = temp2 - temp21;
    			data[i1] =   temp3 - temp41;
    			data[i1 + 1] = temp4 + temp31;
    			data[i3] =   temp3 + temp41;
    			data[i3 + 1] = temp4 - temp31;
    		}
    	}
    	else //final radix-2 stage
    	{
    		// Pairs each element with the one stride later: the sum stays in place and the
    		// difference goes to j.
    		for(int i = 0; i < stride; i += 2)
            {
                int j = i + stride;
                temp1 = data[i] - data[j];
                temp3 = data[i + 1] - data[j + 1];
                data[i] += data[j];
                data[i + 1] += data[j + 1];
                data[j] = temp1;
                data[j + 1] = temp3;
            }
    	}

    }
    
    /**
     * Reorders the complex pairs of data into bit-reversed index order in place. The first loop
     * halves fftLength while i·8 is below it, writing offsets into bitRev from slot 2. The swap
     * phase visits only index pairs with k1 < j (or j1 < i1), so no swap is undone. It exchanges
     * four pairs per step when 8·i equals the reduced length and two otherwise.
     */
    void bitReversePermute(int fftLength, int bitRev[], double[] data)
    {
    	double dtemp1, dtemp2, dtemp3, dtemp4;
    	int    ii2, jj2, ii3, jj3, ii4, jj4;
    	int    k;
    	
        bitRev[2] = 0;

        int i;
        // Example fftLength 2048: it shrinks to 1024, 512, 256, 128 while i reaches 16, and
        // bitRev[2..5] become 0, 1024, 512, 1536; after this loop fftLength is no longer the full
        // length.
        for(i = 1; i << 3 < fftLength; i <<= 1)
        {
            fftLength >>= 1;
            for(int k1 = 0; k1 < i; k1++)
                bitRev[k1 + i + 2] = bitRev[k1 + 2] + fftLength;

        }

        // k is 2·i doubles, the gap between swapped sub-blocks. For 2048, i ends at 16 with length
        // 128, and 8·16 = 128 takes the four-way branch. For 1024, i ends at 16 with length 64, so
        // the two-way branch runs.
        k = i << 1;
        if(i << 3 == fftLength)
        {
        	for(int j = 0; j < i; j++)
            {
                for(int k1 = 0; k1 < j; k1++)
                {
                    int ii = bitRev[j + 2] + k1 * 2;
                    int jj = bitRev[k1 + 2] + j * 2;
                    dtemp1 = data[ii]; dtemp2 = data[ii + 1];
                    dtemp3 = data[jj]; dtemp4 = data[jj + 1];
                    data[ii] = dtemp3; data[ii + 1] = dtemp4;
                    data[jj] = dtemp1; data[jj + 1] = dtemp2;
                    ii2 = ii + k; jj2 = jj + (k * 2);
                    dtemp1 = data[ii2]; dtemp2 = data[ii2 + 1];
                    dtemp3 = data[jj2]; dtemp4 = data[jj2 + 1];
                    data[ii2] = dtemp3; data[ii2 + 1] = dtemp4;
                    data[jj2] = dtemp1; data[jj2 + 1] = dtemp2;
                    ii3 = ii2 + k; jj3 = jj2 - k;
                    dtemp1= data[ii3]; dtemp2 = data[ii3 + 1];
                    dtemp3= data[jj3]; dtemp4 = data[jj3 + 1];
                    data[ii3] = dtemp3; data[ii3 + 1] = dtemp4;
                    data[jj3] = dtemp1; data[jj3 + 1] = dtemp2;
                    ii4 = ii3 + k; jj4 = jj3 + (k * 2);
                    dtemp1= data[ii4]; dtemp2 = data[ii4 + 1];
                    dtemp3= data[jj4]; dtemp4 = data[jj4 + 1];
                    data[ii4] = dtemp3; data[ii4 + 1] = dtemp4;
                    data[jj4] = dtemp1; data[jj4 + 1] = dtemp2;
                }

                // On the diagonal j == k1, only the pairs at +k and +2k move; the other two
                // positions map onto themselves.
                int l1 = bitRev[j + 2] + j * 2 + k;
                int i1 = l1 + k;
                dtemp1 = data[l1]; dtemp2 = data[l1 + 1];
                dtemp3 = data[i1] ; dtemp4= data[i1 + 1];
                data[l1] = dtemp3; data[l1 + 1] = dtemp4;
                data[i1] = dtemp1; data[i1 + 1] = dtemp2;
            }

        } else
        {
            // i1 starts at 1 because i1 = 0 has no j1 below it.
            for(int i1 = 1; i1 < i; i1++)
            {
                for(int j1 = 0; j1 < i1; j1++)
                {
                    int ii = bitRev[i1 + 2] + j1 * 2;
                    int jj = bitRev[j1 + 2] + i1 * 2;
                    dtemp1 = data[ii];
                    dtemp2 = data[ii + 1];
                    dtemp3 = data[jj];
                    dtemp4 = data[jj + 1];
                    data[ii] = dtemp3;
                    data[ii + 1] = dtemp4;
                    data[jj] = dtemp1;
                    data[jj + 1] = dtemp2;
                    ii += k;
                    jj += k;
                    dtemp1 = data[ii];
                    dtemp2 = data[ii + 1];
                    dtemp3 = data[jj];
                    dtemp4 = data[jj + 1];
                    data[ii] = dtemp3;
                    data[ii + 1] = dtemp4;
                    data[jj] = dtemp1;
                    data[jj + 1] = dtemp2;
                }

            }

        }
    }
    
    /**
     * Transforms size complex values in data (at least 2·size doubles) in place and leaves the
     * bins in natural order. The permutation must come before the butterflies, which expect
     * bit-reversed input.
     */
    void transform(double[] data)
    {	
        if(windowType != WindowType.FFT_NONE)
        {
            for(int i = 0; i < size; i++)
            {
                // Real and imaginary parts take the same even-indexed coefficient, the Hann value
                // at i/size.
                data[i*2] *= window[i*2];
                data[i*2+1] *= window[i*2];
            }
            


        }
        
        bitReversePermute(paddedLength, bitReverse, data);
        runButterflies(paddedLength, data);
    }
    
    /**
     * Loads size samples as real parts with zero imaginary parts; samples needs size entries and
     * data 2·size. Afterwards bin k is at data[2k], data[2k+1], and for this real input bins k and
     * size − k are complex conjugates.
     */
    void transformShorts(short[] samples, double[] data)
    {
    	for(int i=0; i<size; i++)
    	{
    		data[i*2] = samples[i];
    		data[i*2+1] = 0;
    	}
    	
    		
    	transform(data);
    	
    	
    }
    
    /**
     * Fills twiddles[size/2 .. size − 1] and sets bitReverse[1] to size/2. Entry size/2 is
     * cos(π/4) and entry 3·size/4 is half of it. For k from 1 below size/4, entries size/2 + k and
     * size − k hold 0.5·cos(kθ) and 0.5·sin(kθ), with θ = (π/4)/(size/4). Example size 16:
     * twiddles[8] ≈ 0.7071, twiddles[12] ≈ 0.3536, twiddles[9] = 0.5·cos(π/16), twiddles[15] =
     * 0.5·sin(π/16).
     */
    void initHalfTwiddles()
    {
    	int i1= paddedLength/4;
    	int i = paddedLength/4;
    	bitReverse[1] = i1;
    	// Skipped when size/2 is 1 or less.
    	if(bitReverse[1] > 1)
    	{
    	        i1 >>= 1;
    	        double theta = Math.atan(1.0D) / i1;
    	        twiddles[i + 0] = Math.cos(i1 * theta);
    	        twiddles[i1 + i] = twiddles[i+0] * 0.5;
    	        for(int k=1; k < i1; k++)
    	        {
    	            twiddles[k+i] = Math.cos(k * theta) * 0.5;
    	            twiddles[bitReverse[1] - k+i] = Math.sin(k * theta) * 0.5;
    	        }
    	}
    }
    
    /**
     * First radix-4 pass, on legs two doubles apart within 16-double blocks. The first 8 doubles
     * need no twiddle and the next 8 use the cos(π/4) factors. Each later block reads the next
     * table pair, with factors derived as in combineStage. It reads data[0..15] unconditionally,
     * so fftLength must be at least 16; runButterflies calls it only above 8.
     */
    void initialButterflies(int fftLength, double data[])
    {
    	double t11, t12, t13, t14, t21, t22, t23, t24, t33, t34;
    	double t51, t52, t53, t54;
    	double t111, t112, t113, t114, t115, t116, t211, t212, t213, t214, t215;
    	double t216, t311, t312, t313, t314, t315, t316, t411, t412, t413, t414;
    	
    	t11 = data[0] + data[2];
    	t12 = data[1] + data[3];
    	t13 = data[0] - data[2];
    	t14 = data[1] - data[3];
    	t21 = data[4] + data[6];
    	t22 = data[5] + data[7];
    	t23 = data[4] - data[6];
    	t24 = data[5] - data[7];
    	
    	data[0] = t11 + t21;
    	data[1] = t12 + t22;
    	data[4] = t11 - t21;
    	data[5] = t12 - t22;
    	data[2] = t13 - t24;
    	data[3] = t14 + t23;
    	data[6] = t13 + t24;
    	data[7] = t14 - t23;

    	//first iteration
    	double scalarValue = twiddles[2];
    	// w2 and w2i are plain sums here; they hold twiddle factors only inside the loop.
    	double w2  = data[8]  + data[10];
    	double w2i = data[9]  + data[11];
    	t33 = data[8]  - data[10];
    	t34 = data[9] - data[11];
    	
    	t51 = data[12] + data[14];
    	t52 = data[13] + data[15];
    	t53 = data[12] - data[14];
    	t54 = data[13] - data[15];
    	
    	data[8]  = w2 + t51;
    	data[9]  = w2i+ t52;
    	// Quarter-turn rotation of this difference: real and imaginary parts swapped with a sign.
    	data[12] = t52- w2i;
    	data[13] = w2 - t51;
    	
    	w2 =t33- t54;
    	w2i=t34+ t53;
    	
    	data[10] = (w2 - w2i) * scalarValue;
    	data[11] = (w2 + w2i) * scalarValue;

    	w2 = t54 + t33;
    	w2i= t53 - t34;
    	data[14] = (w2i - w2) * scalarValue;
    	data[15] = scalarValue * (w2 + w2i);

    	//next iteration, loop to the end
    	int j=0;
    	// Example fftLength 2048: 127 blocks with j up to 254, so the last reads are
    	// twiddles[508..511], just below size/2 = 512. In general j2 + 3 ends at fftLength/4 − 1.
    	for(int i=16; i<fftLength; i+=16)
    	{
    		j+=2;
    		int j2 = j*2;
    		scalarValue = twiddles[j];
    		w2 = twiddles[j+1];
    		double w3 = twiddles[j2];
    		double w3i= twiddles[j2+1];
    		// Same triple-angle identity as combineStage, with (scalarValue, w2) as angle 2a and
    		// (w3, w3i) as a.
    		double w4 = w3-2.0*w2*w3i;
    		double w4i= 2.0*w2*w3-w3i;
    		
    		t111 = data[i] + data[i+2];
    		t112 = data[i+1] + data[i+3];
    		t113 = data[i] - data[i+2];
    		t114 = data[i+1] - data[i+3];

    		t115 = data[i+4] + data[i+6];
		    t116 = data[i+5] + data[i+7];
		    t211 = data[i+4] - data[i+6];
		    t212 = data[i+5] - data[i+7];

		    data[i]   = t111 + t115;
		    data[i+1] = t112 + t116;
		    t213 = t111 - t115;
		    t214 = t112 - t116;
		    
		    data[i+4] =   t213 * scalarValue - t214 * w2;
		    data[i+5] =   t213 * w2 + t214 *  scalarValue;
		    t215 = t113 - t212;
		    t216 = t114 + t211;
		    data[i+2] =   t215 * w3 - t216 * w3i;
		    data[i+3] =   t215 * w3i + t216 * w3;
		    t113 = t113 + t212;
		    t114 = t114 - t211;
		    data[i+6] =   t113 * w4 - t114 * w4i;
		    data[i+7] =   t113 * w4i + t114 * w4;
		    
		    // The block's second half uses the next table pair. Its middle leg turns by (−w2,
		    // scalarValue), i times the first half's factor, so scalarValue stands for sin 2a in
		    // w5.
		    w4 = twiddles[j2+2];
		    w4i= twiddles[j2 + 3];
		    double w5 = w4-2.0*scalarValue*w4i;
		    double w5i= 2.0*scalarValue*w4-w4i;
		    
		    t311 = data[i+8]  + data[i+10];
		    t312 = data[i+9]  + data[i+11];
		    t313 = data[i+8]  - data[i+10];
		    t314 = data[i+9] - data[i+11];
		    
            t411 = data[i+12] + data[i+14];
		    t412 = data[i+13] + data[i+15];
            t413 = data[i+12] - data[i+14];
		    t414 = data[i+13] - data[i+15];
		    
            data[i+8]  = t311 + t411;
            data[i+9]  = t312 + t412; 
            t315 = t311 - t411;
            t316 = t312 - t412;
            
           
            data[i+12] =  -w2 *t315 - scalarValue*t316;
            data[i+13] =  scalarValue * t315 + -w2 * t316;
            t311 = t313 - t414;
            t312 = t314 + t413;
            
            data[i+10] =  w4 * t311 - w4i * t312;
            data[i+11] =  t311 * w4i+ t312*w4;
            t313 = t313 + t414;
            t314 = t314 - t413;
            
            data[i+14] =  w5*t313 - w5i*t314;
            data[i+15] =  t313 * w5i + t314 * w5;
  
    	}
    }

}
