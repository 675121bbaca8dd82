package com.support.google.ads;

/**
 * The consent used when no consent module is present: it asks nobody.
 */
public class DefaultConsent extends ConsentManager {
}
