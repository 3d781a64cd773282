/*
 * Generates test audio for the NAVTEX decoder. Text is turned into seven-bit codewords using the
 * decoder's own letter and figure tables, with shift codes added where needed, and padded with
 * idle codes before and after. Each codeword is sent twice, five slots apart, and the idle slots
 * are filled with the two phasing patterns. The bit string is then rendered as continuous-phase
 * FSK at 80 samples per bit. write saves the samples in the byte layout that TestSupport.read
 * expects.
 */
package com.drasavio.navtex;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper that makes NAVTEX audio: 8000 Hz, 100 baud continuous-phase FSK, mark (1) the upper
 * tone f + 170 Hz, space f. Character n goes out in slot 2n and again in slot 2n + 5; phasing
 * fills the slots around the text. Codewords come from the decoder's own tables.
 */
final class NavtexSignal {
    static final String PHASING_FIRST = "0110011";
    static final String PHASING_REPEAT = "1111000";
    static final String FIGURE_SHIFT = "0110110";
    static final String LETTER_SHIFT = "0101101";

    private NavtexSignal() {}

    /** Audio of text at frequency, led by leadSeconds and trailed by 1.5 s of phasing. */
    static short[] audio(int frequency, double leadSeconds, String text) {
        NavtexDecoder tables = new NavtexDecoder();
        StringBuilder bits = new StringBuilder();
        List<String> codes = new ArrayList<>();
        // One code fills two slots, so 14 bits or 140 ms at 100 baud; leadSeconds 1.0 gives
        // ceil(7.14) = 8 leading idle codes.
        int lead = (int) Math.ceil(leadSeconds * 100 / 14);
        for (int i = 0; i < lead; i++) codes.add(null);
        boolean figures = false;
        for (char c : text.toCharArray()) {
            int letter = indexOf(tables.letters, c), figure = indexOf(tables.figures, c);
            if (letter < 0 && figure < 0) throw new IllegalArgumentException("no codeword for " + c);
            // A shift is emitted only when the current case lacks the character, so a character
            // present in both tables keeps the current case; the output always starts in letters.
            if (figures ? figure < 0 : letter < 0) {
                figures = !figures;
                codes.add(figures ? FIGURE_SHIFT : LETTER_SHIFT);
            }
            codes.add(tables.codewords[figures ? figure : letter]);
        }
        // Eleven trailing idle codes give 11 × 140 ms = 1.54 s of phasing, and they also cover the
        // delayed repeats of the last characters.
        for (int i = 0; i < 11; i++) codes.add(null);
        for (int slot = 0; slot < 2 * codes.size(); slot++) {
            // Odd slots carry the repeat of the code from five slots earlier: slot 5 gives n = 0,
            // while slots 1 and 3 give negative n and fall back to phasing.
            int n = slot % 2 == 0 ? slot / 2 : (slot - 5) / 2;
            String code = n >= 0 && n < codes.size() ? codes.get(n) : null;
            bits.append(code != null ? code : slot % 2 == 0 ? PHASING_FIRST : PHASING_REPEAT);
        }
        int samples = bits.length() * 80;
        // The length is rounded up to whole 256-sample blocks, padded with silence, e.g. 11200
        // samples become 11264.
        short[] out = new short[(samples + 255) / 256 * 256];
        double phase = 0;
        for (int i = 0; i < samples; i++) {
            // The phase carries over from bit to bit, so switching tones never causes a jump; mark
            // is frequency + 170 Hz.
            phase += 2 * Math.PI * (bits.charAt(i / 80) == '1' ? frequency + 170 : frequency) / 8000;
            out[i] = (short) (8000 * Math.sin(phase));
        }
        return out;
    }

    /** Writes samples as the app's Record button does: big-endian 16-bit. */
    static void write(short[] samples, File file) throws IOException {
        // Creates the missing parent folders so that a fresh output path works.
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (short s : samples) out.writeShort(s);
        }
    }

    private static int indexOf(char[] table, char c) {
        for (int i = 0; i < table.length; i++) if (table[i] == c) return i;
        return -1;
    }
}
