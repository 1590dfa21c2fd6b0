// Stand-in for PreviewParameterProvider of Android's ui-tooling-preview (an AAR): the values a
// layout preview is drawn with. Only the member the app overrides.
package androidx.compose.ui.tooling.preview

interface PreviewParameterProvider<T> {
    val values: Sequence<T>
}
