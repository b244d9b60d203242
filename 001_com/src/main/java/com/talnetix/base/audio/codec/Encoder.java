package com.talnetix.base.audio.codec;

import com.dorlatro.codec.ConstantBitRateEncoder;

/**
 * Encodes 16-bit signed little-endian PCM in fixed-size frames; the output is the input size
 * divided by the compression factor, and encode returns the number of bytes written. Instances
 * come from EncoderSelector.
 */
public interface Encoder extends ConstantBitRateEncoder {
}
