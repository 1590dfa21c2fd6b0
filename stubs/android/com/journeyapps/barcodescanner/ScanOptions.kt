// Stand-in for com.journeyapps.barcodescanner.ScanOptions (zxing-android-embedded AAR, camera barcode
// scanner): the options the scan Intent carries.
package com.journeyapps.barcodescanner

class ScanOptions {
    internal var orientationLocked: Boolean? = null
    internal var beepEnabled: Boolean? = null
    internal var desiredBarcodeFormats: Collection<String>? = null
    internal var prompt: String? = null

    fun setOrientationLocked(locked: Boolean): ScanOptions = apply { orientationLocked = locked }
    fun setBeepEnabled(enabled: Boolean): ScanOptions = apply { beepEnabled = enabled }
    fun setDesiredBarcodeFormats(formats: Collection<String>?): ScanOptions = apply { desiredBarcodeFormats = formats }
    fun setPrompt(prompt: String): ScanOptions = apply { this.prompt = prompt }

    companion object {
        /** Any format: no restriction is sent. */
        val ALL_CODE_TYPES: Collection<String>? = null
    }
}
