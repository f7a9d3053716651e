package widget

import android.widget.Toast
import appcontext.AppContext

/** Shows a toast over the application's context. */
object ToastUtil {
    @JvmStatic
    @JvmOverloads
    fun show(text: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(AppContext.getContext(), text, duration).show()
    }
}
