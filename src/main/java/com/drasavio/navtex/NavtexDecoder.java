package com.drasavio.navtex;

import android.content.Context;

/**
 * Decodes NAVTEX from 8000 Hz audio in 256-sample buffers: two tone filters, an envelope
 * comparison, 14-slot phase voting, then a 7-bit codeword lookup. setListener must be called
 * before the first buffer, because every report calls the listener without a null check.
 */
public class NavtexDecoder {
    private NavtexListener listener;
    EventsDatabase database;
    Context appContext;
    boolean wasMarking;
    int levelSum;
    StringBuilder messageBuffer;

    NavtexDecoder() {}

    private void pushCharacter(char c){
        listener.onCharacter(c);
        // recent_chars always holds four characters: it starts as four spaces, then one is dropped
        // and one appended. The tests below therefore match the last four received characters.
        if(recent_chars.length() > 0)
            recent_chars.deleteCharAt(0);
        recent_chars.append(c);
        // The character is appended before the marker checks. So a stored message ends with
        // "NNNN", and the 'C' that completes "ZCZC" goes into the old buffer, leaving the new one
        // empty.
        if(messageBuffer != null)
            messageBuffer.append(c);
        if(recent_chars.toString().compareTo("ZCZC") == 0) {
            errors = 0;
            total_chars = 0;
            receiving = true;
            messageBuffer = new StringBuilder();
            listener.onMessageBoundary(EVENT_MESSAGE_START);
            if(database != null) database.close();
        } else if(recent_chars.toString().compareTo("NNNN") == 0) {
            receiving = false;

                // Only a buffer begun by ZCZC is stored, once, and only with at least four
                // characters left after the first is dropped.
                if(messageBuffer != null && messageBuffer.length() > 4) {
                    // The first character after ZCZC is dropped. The next four are taken as
                    // letter, letter, digit, digit, and any that fails is stored as '?'; for
                    // example "FA12..." is stored as "F", "A", "12".
                    messageBuffer.delete(0, 1);
                    // setContext must have been called before the first complete message arrives.
                    if(database == null) database = new EventsDatabase(appContext);
                    if(database != null) {
                        if(!(messageBuffer.charAt(0) >= 'A' && messageBuffer.charAt(0) <= 'Z'))
                            messageBuffer.replace(0, 1, "?");
                        if(!(messageBuffer.charAt(1) >= 'A' && messageBuffer.charAt(1) <= 'Z'))
                            messageBuffer.replace(1, 2, "?");
                        if(!(messageBuffer.charAt(2) >= '0' && messageBuffer.charAt(2) <= '9'))
                            messageBuffer.replace(2, 3, "?");
                        if(!(messageBuffer.charAt(3) >= '0' && messageBuffer.charAt(3) <= '9'))
                            messageBuffer.replace(3, 4, "?");

                        database.insertEvent(System.currentTimeMillis(),
                                messageBuffer.substring(0, 1), messageBuffer.substring(1, 2),
                                messageBuffer.substring(2, 4), messageBuffer.substring(0, messageBuffer.length()));
                        database.close();
                        database = null;
                    }
                }
                messageBuffer = null;

            listener.onMessageBoundary(EVENT_MESSAGE_END);
        }
    }
    private void reportStatus(int new_status_code){
        // Data or phasing resets zeros, which stops the carrier search until more than 200 further
        // symbols pass without either.
        if(new_status_code == STATUS_RECEIVING_DATA || new_status_code == STATUS_FREQUENCY_OK){
            zeros = 0;
        }
        // only report status if new
        if(new_status_code != prev_status_code) listener.onStatus(new_status_code);
        // track for next iteration
        prev_status_code = new_status_code;
    }
    public void setContext(Context ctx){ appContext = ctx; }
    public void setListener(NavtexListener l){
        listener = l;
    }

    // PUBLIC: configure the tone filters around offset, the tone spacing, the envelope cutoff and the polarity
    public void configure(float offset, int sym_spacing_hz, float gain, boolean invert_input_signal) {
        invert = invert_input_signal;
        this.gain = gain;
        this.offset = offset;
        // Integer division: a spacing of 170 gives delta 42, so with offset 1000 the cutoffs sit
        // at 958/1042 Hz and 1128/1212 Hz. A spacing of 85 uses 30 instead of 21.
        int delta = sym_spacing_hz/4;
        if(sym_spacing_hz == 85)
            delta = 30;

        spc.design(delta+offset, LOW_PASS, 19, sample_rate);
        smc.design(offset-delta, HIGH_PASS, 19, sample_rate);
        spcx.design(sym_spacing_hz+offset+delta, LOW_PASS, 19, sample_rate);
        smcx.design(sym_spacing_hz+offset-delta, HIGH_PASS, 19, sample_rate);
        // The envelope cutoff follows gain, but samples_per_symbol does not; it stays at its
        // initial value.
        space_env.design(gain, LOW_PASS, 19, sample_rate);
        mark_env.design(gain, LOW_PASS, 19, sample_rate);
    }

    private static final int LOW_PASS = 0;
    private static final int HIGH_PASS = 1;
    // audio sample rate and symbol rate
    private static final float sample_rate = 8000;
    float gain = 100;
    float offset = 0;
    float cutoff = 70;
    long counter = 0;   // samples so far; a long does not run out while the receiver runs
    /**
     * This must stay declared after gain, since instance initializers run in order: 8000/100 gives
     * 80 samples per symbol, which is 100 baud.
     */
    int samples_per_symbol = (int)(sample_rate/gain);

    // simple phase tracking
    int phase = 0;
    int signallevel = 0;
    int last_best_phase = 0;
    /**
     * One vote counter per bit phase across 14 symbols (two 7-bit characters), clamped to 0..10.
     */
    int [] history = new int[14];
    /**
     * 256 samples / 16 gives 16 entries per buffer: positive for mark, negated for space.
     */
    int [] levels = new int[16];
    /**
     * Only the first 20 slots are used.
     */
    int [] levels_history = new int[50];
    int status_hold = 0; // blocks to wait after sync or data before reporting no signal
    /**
     * codewords, letters and figures are parallel, so index j decodes to letters[j] or figures[j].
     * All three must keep 29 entries in the same order. Each codeword has exactly four ones.
     */
    String codewords[]= {
        "1110001", "0100111", "1011100", "1100101", "0110101", "1101100",
        "1010110", "1001011", "1011001", "1110100", "0111100", "1010011",
        "1001110", "1001101", "1000111", "1011010", "0111010", "1010101",
        "1101001", "0010111", "0111001", "0011110", "1110010", "0101110",
        "1101010", "1100011", "0001111", "0011011", "0011101"
    };

    char letters[] = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        '\r', '\n', ' '
    };

    char figures[] = {
        '-', '?', ':', '$', '3', '!', '&', '#', '8', '\\', '(', ')', '.',
        ',', '9', '0', '1', '4', '\'', '5', '7', ';', '2', '/', '6', '\"',
        '\r', '\n', ' '
    };


    /*
     * Band filters for the two tones.
     */
    IirFilter spc = new IirFilter(800, LOW_PASS, 10, sample_rate);
    IirFilter smc = new IirFilter(600, HIGH_PASS, 10, sample_rate);
    IirFilter spcx = new IirFilter(800, LOW_PASS, 10, sample_rate);
    IirFilter smcx = new IirFilter(600, HIGH_PASS, 10, sample_rate);
    

    /*
     * Filters for envelope of audio signal.
     */
    IirFilter space_env = new IirFilter(cutoff, LOW_PASS, 16, sample_rate);
    IirFilter mark_env = new IirFilter(cutoff, LOW_PASS, 16, sample_rate);

    /*
     * Buffers for the various stages of signal processing.
     */
    short raw_in[] = new short[SPECTRUM_FFT_SAMPLE_SIZE];
    short spcf[] = new short[SPECTRUM_FFT_SAMPLE_SIZE*2];
    short smcf[] = new short[SPECTRUM_FFT_SAMPLE_SIZE*2];
    short spc_abs[] = new short[SPECTRUM_FFT_SAMPLE_SIZE*2];
    short smc_abs[] = new short[SPECTRUM_FFT_SAMPLE_SIZE*2];
    short spcf_env[] = new short[SPECTRUM_FFT_SAMPLE_SIZE];
    short smcf_env[] = new short[SPECTRUM_FFT_SAMPLE_SIZE];
    
    /*
     * State variables.
     */
    boolean alt_codes = false;
    boolean invert = true; 
    boolean marking = false;
    /**
     * 49 bits hold a 7-bit character plus a copy 35 bits (five characters) later.
     */
    boolean [] bits =  new boolean[49];
    int link_status = 0;
    StringBuilder recent_chars = new StringBuilder("    ");
    int errors = 0;
    int total_chars = 0;
    boolean receiving = false;

    private static int SPECTRUM_FFT_SAMPLE_SIZE = 256;
    private static int SPECTRUM_FFT_SIZE = 8192;
    int analyzer_count = 0;
    short analyzer_in[] = new short [SPECTRUM_FFT_SIZE];
    public double spectrum[] = new double[SPECTRUM_FFT_SIZE*2];
    private static int SPECTRUM_BINS_TO_COMPUTE=600;     // upper bound of the bins searched for the carrier
    int strength[] = new int[1024];
    int fstrength[] = new int[1024];
    int detected_navtex_frequency = 0;
    static final int EVENT_MESSAGE_START = 2000;
    static final int EVENT_MESSAGE_END = 2001;
    static final int STATUS_LOST_CARRIER = 1001;
    static final int STATUS_RECEIVING_DATA = 1002;
    static final int STATUS_FREQUENCY_OK = 1000;
    int zeros = 0;  // symbols without sync or data, enables the carrier search
    int prev_status_code = 0;   // to be able to send just one signal if repeating
    int balance = 0;  // mark/space balance, flips the polarity when it saturates low

    FastFourierTransform spectrum_fft = new FastFourierTransform(1024);
    boolean run_analyzer = false;
    public void setAutoTune(boolean e) {
        run_analyzer = e;
    }

    public void process_raw_data(short [] buffer)
    {
        // run FFT to detect NAVTEX receiver carrier frequency
        System.arraycopy(buffer, 0, analyzer_in, analyzer_count * SPECTRUM_FFT_SAMPLE_SIZE, SPECTRUM_FFT_SAMPLE_SIZE);
        if (zeros > 200 && run_analyzer) {
            // Four blocks (1024 samples) feed one transform.
            if (analyzer_count++ == 3) {
                analyzer_count = 0;
                spectrum_fft.transformShorts(analyzer_in, spectrum);

                // combined strength of the bins around both tones
                for (int i = 50; i < SPECTRUM_BINS_TO_COMPUTE; i++) {
                    // This is a product of four bins, so it scores high only when all four are
                    // strong; a single empty bin gives zero.
                    strength[i] = (int)Math.abs(Math.sqrt((spectrum[i]/1000.)*( spectrum[i+43]/1000.)*
                            Math.sqrt((spectrum[i+3]/1000.)*( spectrum[i+47]/1000.))));
                }

                int index=0, highest_bin = 0;
                for (int i = 50; i < SPECTRUM_BINS_TO_COMPUTE; i++) {
                    if (strength[i] > highest_bin) {
                        highest_bin = strength[i];
                        index = i;
                    }
                }
                // If every strength is zero the vote lands on bin 0, which is outside the scanned
                // range and never reported.
                fstrength[index]++;

                for (int i=50; i < SPECTRUM_BINS_TO_COMPUTE; i++){
                    // This fires when seven adjacent bins hold exactly ten votes. For example,
                    // i=256 gives 20+1000 = 1020 Hz.
                    if(fstrength[i]+fstrength[i+1]+fstrength[i+2]+fstrength[i+3]+fstrength[i+4]+fstrength[i+5]+fstrength[i+6] == 10){
                        // 3.90625 Hz per band
                        index = 20+ (int)(3.90625f*i);
                        detected_navtex_frequency = index;
                        listener.onFrequency(index);
                        // zero the histogram data
                        for (int ii=50; ii < SPECTRUM_BINS_TO_COMPUTE; ii++) fstrength[ii]=0;
                    }
                }
            }
        }

        // apply starting filters both mark and space
        spcf = spc.filter(buffer);
        spcf = smc.filter(spcf);

        smcf = spcx.filter(buffer);
        smcf = smcx.filter(smcf);
    
        // absolute value is needed for meaningful envelope
        for(int i = 0; i < SPECTRUM_FFT_SAMPLE_SIZE; i++){ 
            smc_abs[i] = (short)Math.abs(smcf[i]);
            spc_abs[i] = (short)Math.abs(spcf[i]);
        }
        
        // calculate envelope of the tone space and marks
        if(invert) {
            // invert swaps which envelope lands in which array, and so decides which tone counts
            // as mark.
            smcf_env = space_env.filter(smc_abs);
            spcf_env = mark_env.filter(spc_abs);
        } 
        else {
            spcf_env = space_env.filter(smc_abs);
            smcf_env = mark_env.filter(spc_abs);
        }
        
        // decode NAVTEX
        for(int i = 0; i < SPECTRUM_FFT_SAMPLE_SIZE; i++){
            counter++;
            // find mark or space
            if(smcf_env[i] < spcf_env[i]){
                marking = true;
                if(i % 16 == 0) // down sample to 1/16th
                    levels[i/16] = spcf_env[i];
                balance++;
            } else {
                marking = false;
                balance--;
                if(i % 16 == 0) // down sample to 1/16th
                    levels[i/16] = -smcf_env[i];
            }
            // A net excess of 1000 space samples over mark samples flips polarity. The flip
            // applies from the next buffer, since this buffer's envelopes are already assigned.
            if(balance < -1000){
                balance = -1000;
                invert ^= true;
            }  // if NAVTEX bit signal inverted
            else if(balance > 1000) {
                balance = 1000;
            }

            // one symbol period has passed
            if(counter % samples_per_symbol == 0 && counter > 0){
                if(i > 50){
                    // average level over the last 20 symbols
                    System.arraycopy(levels_history, 1, levels_history, 0, 19);
                    levels_history[19] = (spcf_env[i] + smcf_env[i])/2;
                    levelSum =0;
                    for (int ll=0; ll < 20; ll++) levelSum = levelSum + levels_history[ll];
                }
                // shift in the appropriate value for this sample
                System.arraycopy(bits, 1, bits, 0, 48);
                if(smcf_env[i] < spcf_env[i]){
                    bits[48] = true;
                } else {
                    bits[48] = false;
                }
                /* 
                 * Compare the two 7 bit copies, 35 bits apart.
                 */
                int sames = 0, count = 0, count2 = 0, code = 0, code2 = 0;
                // Bit j of code comes from bits[j], so the oldest bit lands in bit 0.
                for(int j = 0; j < 7; j++){
                    if(bits[j] == bits[j+35]) sames++;
                    if(bits[j]){ code |= 1<<j;    count++; } // mark bit
                    if(bits[j+35]){ code2 |= 1<<j;    count2++; }
                }

                if(code == 102 && code2 == 15){ // phasing pattern in both copies
                    history[phase]++;
                    if(history[phase] > 10) history[phase] = 10;
                    reportStatus(STATUS_FREQUENCY_OK);
                    status_hold = 30;
                    link_status = STATUS_FREQUENCY_OK;
                } else {
                // A valid character has four mark bits out of seven, so two equal, balanced copies
                // count as a vote for this phase.
                if(sames == 7 && count == 4 && count2 == 4){
                    history[phase]++;
                    if(history[phase] > 10) history[phase] = 10;
                } else {
                    history[phase]--;
                    if(history[phase] < 0) history[phase] = 0;
                    }
                    /*
                     * Provide some indication of status while there is input
                     * signal but not data.
                     */
                    if(status_hold == 0) {
                        // This counts symbols without sync once the hold has run out; past 200
                        // (16000 samples, 2 s) the carrier search starts.
                        zeros++;
                        if(link_status != STATUS_LOST_CARRIER) {
                            reportStatus(STATUS_LOST_CARRIER);
                            link_status = STATUS_LOST_CARRIER;
                        }
                    }
                }
                // select into which bucket of the phase
                phase++;
                if(phase >= 14) phase = 0;
                int max_votes = 0, best_phase = 0;
                for(int j = 0; j < 14; j++)
                    if(history[j] > max_votes) {
                        max_votes = history[j];
                        best_phase = j; // find max
                    }
                int matches = 0;
                for(int j = 0; j < 14; j++){ // count phases sharing the maximum
                    if(history[j] == max_votes) matches++;
                }
                // On a tie the previous best phase is kept, so decoding does not jump between
                // equally voted slots.
                if(matches > 1) best_phase = last_best_phase;
                last_best_phase = best_phase;
                String codeword = "";
                // Decoding happens at most once per 14 symbols, only at the winning phase, and
                // only with more than three votes.
                if(phase == best_phase && max_votes > 3){
                    String result_string = "";
                    count = 0;
                    count2 = 0;
                    code = 0;
                    code2 = 0;

                    // convert mark and space phases into string bits
                    for(int j = 1; j < 8; j++){
                        if(bits[j]){
                            result_string = result_string + "1";
                            count++;
                            count2 |= 1<<(j-1);
                        } else {
                            result_string = result_string + "0";
                        }
                        if(bits[j+35]){
                            codeword = codeword + "1";
                            code++;
                            code2 |= 1<<(j-1);
                        } else {
                            codeword = codeword + "0";
                        }
                    }
                    if(code != 4){  // use the first copy unless the second one has four ones
                        code2 = count2;
                        codeword = result_string;
                    }
    
                    // A match zeroes code2, so an error is counted only for an unmatched code.
                    for(int j = 0; j < codewords.length; j++){
                        if(codewords[j].equals( codeword)){
                            if(!alt_codes){
                                pushCharacter(letters[j]);
                                reportStatus(STATUS_RECEIVING_DATA);
                                link_status = STATUS_RECEIVING_DATA;
                                status_hold = 30;
                                code2 = 0;
                            } else {
                                pushCharacter(figures[j]);
                                reportStatus(STATUS_RECEIVING_DATA);
                                link_status = STATUS_RECEIVING_DATA;
                                status_hold = 30;
                                code2 = 0;
                            }
                        }
                    }
                    if(receiving){
                        // 54 and 90 are the figure-shift and letter-shift codewords below as
                        // integers (bit j-1 comes from bits[j]). 0 means a character matched.
                        if(code2!=0 && code2!=15 && code2!=54 && code2!=90 && code2!=102 ) {
                            errors++;
                        }
                        total_chars++;
                    }

                    // The shift codewords are not in the table, so they print nothing. A shift
                    // holds until the opposite one arrives.
                    if(codeword.equals("0110110")) {  // figure shift
                        alt_codes = true;
                    } else if(codeword.equals("0101101")){  // letter shift
                        alt_codes = false;
                    }

                }
            }

            // on a change from space to mark, adjust the timing counter; only this one kind of
            // change counts, since the filters see the two kinds at different delays
            if(marking && !wasMarking && counter > 0){
                // Each transition moves the sample point one step: a remainder above 40 delays it,
                // below 40 advances it, and exactly 40 leaves it.
                if(counter % samples_per_symbol > samples_per_symbol/2){
                    counter--;  // push out
                } else if(counter % samples_per_symbol < samples_per_symbol/2){
                    counter++;  // pull in
                }
            }
            wasMarking = marking;
        }
        // For example, a levelSum of 1234 gives 123, which is reported as 1230.
        signallevel = levelSum / 10;
        // This is decremented once per 256-sample buffer, so a value of 30 holds off the
        // lost-carrier report for about 7680 samples.
        if(status_hold > 0) status_hold--;
    }

    /**
     * Returns the live array, which is overwritten on every buffer.
     */
    public int [] getlevels() { return levels; }

    public int getSignallevel(){
        return signallevel * 10;
    }
}
