// Stand-in for com.journeyapps.barcodescanner.ScanOptions (zxing-android-embedded AAR, camera barcode
// scanner): the scanner's look and formats. The device stand-in's camera reads none of them.
package com.journeyapps.barcodescanner

class ScanOptions {
    fun setOrientationLocked(locked: Boolean): ScanOptions = this
    fun setBeepEnabled(enabled: Boolean): ScanOptions = this
    fun setDesiredBarcodeFormats(formats: Collection<String>?): ScanOptions = this
    fun setPrompt(prompt: String): ScanOptions = this

    companion object {
        /** Any format. */
        val ALL_CODE_TYPES: Collection<String>? = null
    }
}
