// Stand-in for the phone (a device): its screen and its hands. Under Robolectric it starts the
// back-end stand-in, launches the manifest's launcher activity, follows every activity and service
// the app starts, shows the current activity's Compose content in a Compose test scene and performs
// actions on it, printing the texts on screen and saving a PNG after each one.
package stubs.device

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowNetwork
import stubs.server.BackEnd

@OptIn(ExperimentalTestApi::class)
class Device(private val ui: ComposeUiTest, seed: File = File(System.getProperty("seed") ?: "stubs/server/seed.json")) {

    val server: BackEnd = BackEnd(seed).start()
    val app: Application = RuntimeEnvironment.getApplication()

    /** The current activity's controller, for driving its lifecycle as the system does. */
    var controller: ActivityController<out Activity>? = null
        private set
    private val shown = mutableStateOf<ComponentActivity?>(null)
    private val services = mutableListOf<Service>()
    private var cameraScan: Intent? = null
    private val fields = HashMap<String, Int>() // label -> the semantics id of the field typed under it
    private var answered: ShadowActivity.PermissionsRequest? = null
    private var step = 0

    /** Intents the app started for other apps (installer, scanner, permission dialog). */
    val external = mutableListOf<Intent>()

    val activity: Activity get() = checkNotNull(controller).get()

    init {
        // This host composes on the AWT thread, not on Android's main thread: lifecycle's
        // main-thread check would wait on the main looper while the looper waits for the frame.
        Class.forName("androidx.lifecycle.MainDispatcherChecker").getDeclaredField("isMainDispatcherAvailable")
            .apply { isAccessible = true }.setBoolean(null, false)
    }

    /** Opens the app as its launcher icon does. */
    fun launch() {
        ui.setContent { shown.value?.let { key(it) { it.content?.invoke() } } }
        open(checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)))
        settle()
        show("launch")
    }

    /** One action a line: tap, type, scan, camera, back, wait, network, token, push. */
    fun perform(line: String) {
        val verb = line.substringBefore(' ').trim()
        val arg = line.substringAfter(' ', "").trim()
        println("[device] > $line")
        when (verb) {
            "tap" -> node(arg).performClick()
            "type" -> type(arg.substringBefore('='), arg.substringAfter('=').replace("\$SERVER", server.hostPort))
            "scan" -> app.sendBroadcast(Intent("com.scanner.broadcast").putExtra("data", arg).setPackage(app.packageName))
            "camera" -> camera(arg)
            "back" -> back()
            "wait" -> repeat(arg.toInt()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                settle(rounds = 3, untilQuiet = false)
            }
            "network" -> network(arg.substringBefore(' ') == "on", arg.substringAfter(' ', "1").toInt())
            "token" -> messaging().onNewToken(arg)
            "push" -> messaging().onMessageReceived(RemoteMessage(mapOf(arg.substringBefore('=') to arg.substringAfter('='))))
            else -> error("unknown action: $line")
        }
        settle()
        show(line)
    }

    /**
     * Lets the main looper, Compose and the background calls settle, following what the app starts:
     * at least [rounds] rounds, then, with [untilQuiet], until the screen has not changed for a while
     * and the back end has been quiet.
     */
    fun settle(rounds: Int = 12, untilQuiet: Boolean = true) {
        var last = texts()
        var stable = 0
        var round = 0
        while (round < rounds || untilQuiet && (stable < 6 || server.quietMillis() < 300) && round < 300) {
            shadowOf(Looper.getMainLooper()).idle()
            ui.waitForIdle()
            follow()
            Thread.sleep(50)
            val now = texts()
            if (now == last) stable++ else stable = 0
            last = now
            round++
        }
        shadowOf(Looper.getMainLooper()).idle()
        ui.waitForIdle()
    }

    /** The texts on screen, dialogs included; field contents in brackets, icons' descriptions in parentheses. */
    fun texts(): List<String> =
        ui.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false)
            .flatMap { texts(it) }

    private fun texts(node: SemanticsNode): List<String> = buildList {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { add("[$it]") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { add("($it)") }
        node.children.forEach { addAll(texts(it)) }
    }

    private fun show(action: String) {
        println("[screen] ${shown.value?.javaClass?.simpleName}: ${texts().joinToString(" | ")}")
        val roots = ui.onAllNodes(isRoot())
        val count = roots.fetchSemanticsNodes(atLeastOneRootRequired = false).size
        val dir = File("target/device").apply { mkdirs() }
        for (i in 0 until count) {
            val file = File(dir, "%02d%s.png".format(step, if (i == 0) "" else "-$i"))
            ImageIO.write(roots[i].captureToImage().toAwtImage(), "png", file)
        }
        println("[device] saved ${dir.path}/%02d.png ($action)".format(step))
        step++
    }

    private fun node(text: String) = listOf(
        hasText(text, ignoreCase = true) or hasContentDescription(text, ignoreCase = true),
        hasText(text, substring = true, ignoreCase = true),
    ).firstNotNullOfOrNull { matcher: SemanticsMatcher ->
        ui.onAllNodes(matcher, useUnmergedTree = true).takeIf { it.fetchSemanticsNodes(false).isNotEmpty() }?.onFirst()
    } ?: error("nothing on screen reads \"$text\": ${texts()}")

    /**
     * The field by its label or placeholder, the one typed under that label before (a placeholder
     * goes once the field holds text), or the only field on screen.
     */
    private fun type(label: String, value: String) {
        val key = label.lowercase()
        val field = listOf(
            hasSetTextAction() and hasText(label, substring = true, ignoreCase = true),
            hasSetTextAction() and SemanticsMatcher("typed as \"$label\"") { it.id == fields[key] },
        ).firstNotNullOfOrNull { matcher ->
            ui.onAllNodes(matcher).takeIf { it.fetchSemanticsNodes(false).isNotEmpty() }?.onFirst()
        } ?: ui.onAllNodes(hasSetTextAction()).also { check(it.fetchSemanticsNodes(false).size == 1) { "no field \"$label\"" } }.onFirst()
        fields[key] = field.fetchSemanticsNode().id
        field.performTextReplacement(value)
    }

    private fun camera(code: String) {
        val request = cameraScan ?: return println("[device] no camera scan is open")
        cameraScan = null
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
    }

    /**
     * Compose Multiplatform's NavHost takes no back key on this host, so back leaves the activity,
     * and with nothing left the app is opened again from its launcher.
     */
    @Suppress("DEPRECATION")
    private fun back() {
        activity.onBackPressed()
        if (activity.isFinishing) {
            println("[device] back left ${activity.javaClass.simpleName}; opening the app again")
            open(checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)))
        }
    }

    private fun network(on: Boolean, id: Int) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(id)
        // Only the registered callbacks hear of the change; the connectivity the manager reports
        // stays as it was.
        shadowOf(manager).networkCallbacks.forEach { if (on) it.onAvailable(network) else it.onLost(network) }
    }

    /** The app's push service, found in its manifest, built as the system builds it. */
    private fun messaging(): FirebaseMessagingService {
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        val type = declared.map { Class.forName(it.name) }.first { FirebaseMessagingService::class.java.isAssignableFrom(it) }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildService(type as Class<FirebaseMessagingService>).create().get().also { services += it }
    }

    private fun open(intent: Intent) {
        val type = Class.forName(checkNotNull(intent.component).className).asSubclass(Activity::class.java)
        val singleTop = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
            app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        if (singleTop && controller?.get()?.javaClass == type && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK == 0) {
            checkNotNull(controller).newIntent(intent)
            return println("[device] new intent for ${type.simpleName}")
        }
        // The activity left behind is stopped, not kept to return to: back never reaches it,
        // unlike on a phone.
        controller?.let { if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) it.pause().stop().destroy() else it.pause().stop() }
        controller = Robolectric.buildActivity(type, intent).setup()
        shown.value = activity as ComponentActivity
        println("[device] opened ${type.simpleName}")
    }

    /** Follows the activities, services and permission requests the app started. */
    private fun follow() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            when {
                intent.component?.packageName == app.packageName -> open(intent)
                else -> {
                    external += intent
                    if (intent.action == "com.google.zxing.client.android.SCAN") cameraScan = intent
                    println("[device] started ${intent.action} ${intent.data ?: ""} ${intent.type ?: ""}")
                }
            }
        }
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val type = Class.forName(checkNotNull(intent.component).className).asSubclass(Service::class.java)
            println("[device] started service ${type.simpleName}")
            services += Robolectric.buildService(type, intent).create().startCommand(0, services.size + 1).get()
        }
        val requested = shadowOf(activity).lastRequestedPermission ?: return
        if (requested === answered) return
        answered = requested
        println("[device] permission requested: ${requested.requestedPermissions.joinToString()}; granted")
        // Every request is granted at once; on a phone the user may refuse.
        shadowApp.grantPermissions(*requested.requestedPermissions)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(
            requested.requestCode, requested.requestedPermissions,
            IntArray(requested.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
    }
}
