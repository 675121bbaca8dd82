package com.common.android.exif;

/** An EXIF rational value, numerator over denominator. */
public class ExifRational {
    private final long numerator;
    private final long denominator;

    public ExifRational(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /** The form EXIF writers take a rational in. */
    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
