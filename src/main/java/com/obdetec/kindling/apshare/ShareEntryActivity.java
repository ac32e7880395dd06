/*
 * Declares an empty class with no fields, methods or supertype other than Object.
 */
package com.obdetec.kindling.apshare;

public class ShareEntryActivity {

}
