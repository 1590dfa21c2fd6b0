// Stand-in for com.journeyapps.barcodescanner.ScanIntentResult (zxing-android-embedded AAR): the
// scanned text, or null when the scan was cancelled.
package com.journeyapps.barcodescanner

class ScanIntentResult(val contents: String?)
