/*
 * Handles a click on the update screen, with the case number fixed at construction choosing the
 * action, and target must be an UpdateAppActivity. Case 0 closes the screen, or removes every app
 * task when the config forces an update. Case 1 starts the update. Any other case throws on click.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.TextView
import b.AppContext
import g.a.DeviceStateChecker
import ui.UpdateAppActivity
import kotlin.system.exitProcess

class AppUpdateClickListener(private val caseId: Int, private val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (caseId) {
            0 -> {
                val forceUpdate = (target as UpdateAppActivity).updateConfig.forceUpdate
                if (forceUpdate) {
                    //完全退出应用程序：
                    val manager = AppContext.context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    // getAppTasks needs API 21, so older devices end the whole process instead.
                    if (Build.VERSION.SDK_INT < 21) {
                        exitProcess(0)
                    }
                    for (task in manager.appTasks) {
                        task.finishAndRemoveTask()
                    }
                }
                // A forced update never just finishes this activity.
                if (!forceUpdate) {
                    val activity = target as UpdateAppActivity
                    //结束该 Activity
                    activity.finish()
                }
            }
            1 -> {
                // The click is ignored while DeviceStateChecker reports running.
                if (!DeviceStateChecker.isRunning()) {
                    val activity = target as UpdateAppActivity
                    val button = activity.updateButton
                    // The label changes only if the button is a TextView, which includes Button.
                    if (button is TextView) {
                        button.text = activity.getUiConfig().updatingText
                    }
                    activity.startUpdate()
                }
            }
            else -> throw KotlinNullPointerException()
        }
    }
}
