// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat AAR): only the base class is used.
package androidx.appcompat.app

import androidx.activity.ComponentActivity

open class AppCompatActivity : ComponentActivity()
