/*
 * Holds app-wide helpers: moving work between background coroutines and the main thread, saving
 * photos and videos to the shared Pictures directory and registering them with MediaStore, a
 * configurable repeating timer, view visibility toggles, unit conversions, time formatting,
 * permission checks and message alerts. The thread helpers build on runOnMainDispatch. It runs
 * inline when the caller is already on the main looper and otherwise launches on Dispatchers.Main.
 * postEvent and showToast both go through it. The coroutine helpers default to GlobalScope, so the
 * work they start is not tied to any screen's lifecycle. Several helpers read
 * CPApplication.INSTANCE and skip their work when it is null.
 */
package com.gz1918.gamecp.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.RingtoneManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.core.content.PermissionChecker
import com.google.gson.Gson
import com.google.protobuf.Message
import com.google.protobuf.MessageOrBuilder
import com.google.protobuf.util.JsonFormat
import com.gz1918.gamecp.common.permissions.CameraPermission
import com.gz1918.gamecp.common.permissions.CheckAudioPermission
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.me.SettingMessageAlertActivity
import com.gz1918.gamecp.service.ServiceFactory
import com.gz1918.gamecp.service.album.AlbumFile
import com.gz1918.gamecp.service.user.UserBaseInfo
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

val SYS_EMUI = "HUAWEI"
val SYS_MIUI = "Xiaomi"
val SYS_FLYME = "Meizu"

/**
 * Uses GlobalScope, so a launched action is not cancelled with any caller.
 */
fun runOnMainDispatch(action: () -> Unit) {
    runOnMainDispatch(GlobalScope, action)
}

/**
 * On the main looper the action runs synchronously, keeping its order with the surrounding code.
 * From any other thread it is launched on Dispatchers.Main in scope and runs after this call
 * returns. It is dropped if scope is cancelled first.
 */
fun runOnMainDispatch(scope: CoroutineScope, action: () -> Unit) {
    if (Looper.myLooper() != Looper.getMainLooper())
        scope.launch(Dispatchers.Main) {
            action()
        }
    else action()
}

/**
 * Adapts a Runnable to runOnMainDispatch, with the same rule of running inline or launching.
 */
fun runOnUiThread(runnable: Runnable) {
    runOnUiThread(runnable, GlobalScope)
}

fun runOnUiThread(runnable: Runnable, scope: CoroutineScope) {
    runOnMainDispatch(scope) {
        runnable.run()
    }
}

/**
 * Unlike runOnMainDispatch, this always queues on the main looper, even from the main thread, so
 * action runs after the current message finishes.
 */
fun postMainExecute(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        action()
    }
}

/**
 * Posting from the main thread makes EventBus subscribers that use posting-thread delivery run on
 * the main thread.
 */
fun <T> postEvent(msg: T) {
    runOnMainDispatch {
        EventBus.getDefault().post(msg)
    }
}

/**
 * delay is in milliseconds. A new Handler is made per call and not returned, so the pending action
 * cannot be removed through it.
 */
fun postDelayMainExecute(delay: Long, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({
        action()
    }, delay)
}

/**
 * Runs block on dispatcher (IO by default), then launches callback with its result on
 * Dispatchers.Main in the same scope. If block throws or scope is cancelled, callback never runs.
 */
fun <T> threadExecuteSuspendAndUICallback(
    scope: CoroutineScope = GlobalScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: suspend () -> T,
    callback: (T) -> Unit
) {
    scope.launch(dispatcher) {
        block()
            .also {
                scope.launch(Dispatchers.Main) {
                    callback(it)
                }
            }
    }
}

/**
 * Same two-step flow as the suspend variant, for a plain block.
 */
fun <T> threadExecuteAndUICallback(
    scope: CoroutineScope = GlobalScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: () -> T,
    callback: (T) -> Unit
) {
    scope.launch(dispatcher) {
        block()
            .also {
                scope.launch(Dispatchers.Main) {
                    callback(it)
                }
            }
    }
}

fun threadExecute(
    scope: CoroutineScope = GlobalScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: () -> Unit
) {
    scope.launch(dispatcher) {
        block()
    }
}

/**
 * Only the length is checked: any 11-character string passes, digits or not. Null and "" fail.
 */
fun validPhoneNumber(phone: String?): Boolean {
    return !phone.isNullOrEmpty() && phone!!.length == 11
}

/**
 * Null and "" fail, and any string of three or more characters passes.
 */
fun validVerificationCode(code: String?): Boolean {
    return !code.isNullOrEmpty() && code!!.length >= 3
}

/**
 * Any failure maps to 0L instead of propagating. This includes a null uid (the !! throws) and text
 * such as "12a".
 */
fun toLongUid(uid: String?): Long {
    return try {
        uid!!.toLong()
    } catch (t: Throwable) {
        return 0L
    }
}

/**
 * Fills the bytes least significant first, then reverses them for big-endian. For example,
 * 0x01020304 yields [04,03,02,01], which becomes [01,02,03,04]. Only the low byte is kept at each
 * step, so -1 encodes as FF FF FF FF.
 */
fun getBytesFromInt(number: Int, bigEnd: Boolean = true): ByteArray {
    val bytes = ByteArray(4)
    var param = number
    for (i in bytes.indices) {
        bytes[i] = (param and 0xFF).toByte()
        param = param shr 8
    }
    if (bigEnd) {
        bytes.reverse()
    }
    return bytes
}

fun parseBytesToInt(bytes: ByteArray, bigEnd: Boolean = true): Int {
    return 0
}

/**
 * The JSON keeps the field names as written in the .proto file instead of converting them to
 * lowerCamelCase.
 */
fun getProtoMessageJsonString(builder: MessageOrBuilder): String {
    return JsonFormat.printer().preservingProtoFieldNames().print(builder)
}

/**
 * Goes through a builder so both overloads share one printer setup.
 */
fun getProtoMessageJsonString(msg: Message): String {
    return getProtoMessageJsonString(msg.toBuilder())
}

/**
 * Minutes are not wrapped at the hour, so 3,725,000 ms gives "62:05". Both parts are zero-padded
 * to two digits.
 */
fun millsString(mills: Long): String = String.format("%02d:%02d", mills / 60000, mills / 1000 % 60)

/**
 * Can be called from any thread. The toast is built and shown on the main thread through
 * runOnMainDispatch.
 */
fun showToast(context: Context, msg: String, long: Boolean = false) {
    runOnMainDispatch {
        Toast
            .makeText(context, msg, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            .show()
    }
}

/**
 * The default context uses CPApplication.INSTANCE!!, so calling with defaults before it is set
 * throws.
 */
fun showDebugToast(
    context: Context = CPApplication.INSTANCE!!,
    msg: String = "this only happens in debug mode"
) {
    showToast(context, msg)
}

/**
 * Only builds a path named from the current milliseconds. Nothing is created on disk.
 */
fun generatePhotoFile(): File {
    val filename = "cp" + System.currentTimeMillis() + ".jpeg"
    val directory = Environment.DIRECTORY_PICTURES
    return File(
        Environment.getExternalStoragePublicDirectory(directory),
        filename
    )
}

/**
 * Writes data as given to a timestamped .jpg in the public Pictures directory, registers it with
 * MediaStore as image/jpeg, and returns an AlbumFile for it. Returns null when the file cannot be
 * opened or written.
 */
suspend fun savePhotoToAlbum(data: ByteArray): AlbumFile? {
    val filename = "cp" + System.currentTimeMillis() + ".jpg"
    val directory = Environment.DIRECTORY_PICTURES
    val file = File(
        Environment.getExternalStoragePublicDirectory(directory),
        filename
    )
    // Declared outside the try so the finally block further down can close it.
    val outputStream: FileOutputStream
    try {
        outputStream = FileOutputStream(file)
        // On a write failure the stream is closed here before rethrowing, because the outer catch
        // returns before the finally that would otherwise close it.
        try {
            outputStream.write(data)
        } catch (e: IOException) {
            runCatching { outputStream.close() }
            throw e
        }
    } catch (e: IOException) {
        Log.e("Save File", e.toString())
        return null
    }
    // From here on, only the finally block closes the stream, on both the success and failure
    // paths.
    try {
        val time = System.currentTimeMillis()
        // When the application or its resolver is null, registration is skipped but an AlbumFile
        // is still returned.
        CPApplication.INSTANCE?.contentResolver?.apply {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                put(MediaStore.Audio.Media.DATA, file.absolutePath)
                put(MediaStore.Audio.Media.TITLE, filename)
                put(MediaStore.Audio.Media.DISPLAY_NAME, filename)
                put(MediaStore.Audio.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Audio.Media.DATE_ADDED, time)
                put(MediaStore.Images.Media.DATE_TAKEN, time)
            }
            // runCatching swallows insert failures, so the save still counts as success even if
            // the gallery never indexes the file.
            runCatching { this.insert(uri, values) }
        }
        // bucket is set to the Pictures directory name, not to a full path.
        val albumFile = AlbumFile(AlbumFile.IMAGE).apply {
            path = file.absolutePath
            date = time
            mimeType = "image/jpeg"
            bucket = directory
        }
        Log.e("file", "save $file success")
        return albumFile
    } catch (e: IOException) {
        Log.e("Save File", e.toString())
    } finally {
        try {
            outputStream.close()
        } catch (e: IOException) {
            Log.e("Close File", e.toString())
        }
    }
    return null
}

/**
 * Compresses the bitmap to JPEG at quality 90 instead of writing bytes as given, and also records
 * its width and height in MediaStore.
 */
suspend fun savePhotoToAlbum(bmp: Bitmap): AlbumFile? {
    val filename = "cp" + System.currentTimeMillis() + ".jpeg"
    val directory = Environment.DIRECTORY_PICTURES
    val file = File(
        Environment.getExternalStoragePublicDirectory(directory),
        filename
    )
    val outputStream: FileOutputStream
    try {
        outputStream = FileOutputStream(file)
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
    } catch (e: IOException) {
        Log.e("Save File", e.toString())
        return null
    }
    try {
        val time = System.currentTimeMillis()
        CPApplication.INSTANCE?.contentResolver?.apply {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                put(MediaStore.Audio.Media.DATA, file.absolutePath)
                put(MediaStore.Audio.Media.TITLE, filename)
                put(MediaStore.Audio.Media.DISPLAY_NAME, filename)
                put(MediaStore.Audio.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Audio.Media.DATE_ADDED, time)
                put(MediaStore.Images.Media.DATE_TAKEN, time)
                put(MediaStore.Images.Media.WIDTH, bmp.width)
                put(MediaStore.Images.Media.HEIGHT, bmp.height)
            }
            // Android 10+ refuses a given _data (IllegalArgumentException); the photo file is kept all the same
            runCatching { this.insert(uri, values) }
        }
        val albumFile = AlbumFile(AlbumFile.IMAGE).apply {
            path = file.absolutePath
            date = time
            mimeType = "image/jpeg"
            bucket = directory
        }
        Log.e("file", "save $file success")
        return albumFile
    } catch (e: IOException) {
        Log.e("Save File", e.toString())
    } finally {
        try {
            outputStream.close()
        } catch (e: IOException) {
            Log.e("Close File", e.toString())
        }
    }
    return null
}

/**
 * Decodes the whole image, then makes a rotated copy. Filtering smooths angles that are not right
 * angles, and the output grows to the rotated bounding box: 90 degrees on 640x480 gives 480x640.
 * If data cannot be decoded, decodeByteArray returns null and the width access throws.
 */
fun rotateImage(data: ByteArray, angle: Float): Bitmap {
    val origin = BitmapFactory.decodeByteArray(data, 0, data.size, null);
    val matrix = Matrix();
    matrix.preRotate(angle);
    return Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, matrix, true);
}

/**
 * Returns the AlbumFile at once while the MediaStore insert runs later on an IO coroutine, so the
 * caller cannot tell whether registration worked. The file must already exist; this only registers
 * it, with bucket set to Pictures wherever the file actually lives.
 */
fun saveVideoToAlbum(file: File, duration: Long): AlbumFile {
    val time = System.currentTimeMillis()
    GlobalScope.launch(Dispatchers.IO) {
        CPApplication.INSTANCE?.contentResolver?.apply {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DATA, file.absolutePath)
                put(MediaStore.Video.Media.TITLE, file.name)
                put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                put(MediaStore.Video.Media.DATE_ADDED, time)
                put(MediaStore.Video.Media.DATE_TAKEN, time)
                put(MediaStore.Video.Media.DURATION, duration)
            }
            runCatching { this.insert(uri, values) }
        }
    }
    return AlbumFile(AlbumFile.VIDEO).apply {
        path = file.absolutePath
        date = time
        mimeType = "video/mp4"
        bucket = Environment.DIRECTORY_PICTURES
        this.duration = duration
    }
}

/**
 * Schedules a task on arg.timer, or on a new Timer, that starts after arg.delay and repeats every
 * arg.interval ms, passing a zero-based tick number to action. Each tick checks stopChecker first.
 * When it returns true, the timer is cancelled, actionAfterCancel runs, and that tick's action is
 * skipped. executeInUI sends the callbacks through main-looper posts; otherwise they run on the
 * timer thread. Cancelling a caller-supplied timer also stops every other task on it.
 */
fun commonTimerTask(arg: TimerTaskArg, action: (Int) -> Unit): Timer {
    val timer = arg.timer ?: Timer()
    var index = 0

    val delay = arg.delay
    val interval = arg.interval
    timer.schedule(object : TimerTask() {
        override fun run() {
            // Taken before the stop check so each call to action sees its own tick number,
            // counting from 0.
            val element = index++
            if (arg.stopChecker()) {
                timer.cancel()
                if (arg.executeInUI) {
                    postMainExecute {
                        arg.actionAfterCancel()
                    }
                } else arg.actionAfterCancel()
                return
            }
            // There is no return after timesOut, so the last tick's action still runs. With times
            // = 3 the sequence is action(0), action(1), then timesOut followed by action(2).
            arg.times?.also {
                if (index >= it) {
                    timer.cancel()
                    if (arg.executeInUI) {
                        postMainExecute {
                            arg.timesOut()
                        }
                    } else arg.timesOut()
                }
            }
            if (arg.executeInUI)
                postMainExecute {
                    action(element)
                }
            else action(element)
        }
    }, delay, interval)
    return timer
}

/**
 * Polls situation on the timer until it first returns false, then cancels and runs action once.
 * The thread it runs on follows TimerTaskArg's executeInUI default. The per-tick action is empty.
 */
fun actionUntilSituation(checkInterval: Long, situation: () -> Boolean, action: () -> Unit) {
    commonTimerTask(
        TimerTaskArg(
            checkInterval,
            stopChecker = {
                !situation()
            },
            actionAfterCancel = action
        )
    ) {

    }
}

fun actionInDebugMode(action: () -> Unit) {
}

fun throwIllegalExceptionInDebug(msg: String, tag: String = "unknown") {
}

fun objectString(obj: Any?): String = if (obj != null) {
    "${obj.javaClass.simpleName}{${Gson().toJson(obj)}}}"
} else "null"

fun operationAfterQueryUserInfo(uid: Long, operation: (UserBaseInfo) -> Unit) {
    ServiceFactory.userService.operationAfterQueryUserInfo(
        uid,
        operation
    )
}

fun showView(view: View) {
    view.visibility = View.VISIBLE
}

/**
 * GONE removes the view from layout, unlike INVISIBLE, so neighbouring views reflow.
 */
fun hideView(view: View) {
    view.visibility = View.GONE
}

/**
 * INVISIBLE and GONE both count as not visible, and the parents' visibility is ignored.
 */
fun isViewVisible(view: View): Boolean {
    return view.visibility == View.VISIBLE
}

fun displayView(view: View, show: Boolean = true) {
    if (show) showView(view) else hideView(view)
}

fun getURLKey(url: String): String = url.substring(url.indexOf('/'))

/**
 * Joins the asset's lines without separators. On an IOException it returns whatever was read so
 * far, which may be empty.
 */
fun getJson(context: Context, fileName: String): String {
    val sb = StringBuilder()
    try {
        BufferedReader(InputStreamReader(context.assets.open(fileName))).use { bf ->
            var str = bf.readLine()
            while (str != null) {
                sb.append(str)
                str = bf.readLine()
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return sb.toString()
}

/**
 * Rounds to the nearest pixel by adding 0.5 before truncating: 10.dp at density 2.75 gives 28.
 * Uses the system resources, not the application's.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Inverse of dp with the same rounding: 28.px at density 2.75 gives 10.
 */
val Int.px: Int
    get() = (this / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Keeps the float result and still adds 0.5: 14.sp at scaledDensity 2 gives 28.5.
 */
val Int.sp: Float
    get() = this * Resources.getSystem().displayMetrics.scaledDensity + 0.5f

/**
 * Epoch seconds as an Int, which overflows once the count passes Int.MAX_VALUE.
 */
fun timestamp(): Int {
    return (System.currentTimeMillis() / 1000).toInt()
}

/**
 * Reads the receiver as epoch seconds and formats it in the device's default time zone.
 */
fun Int.datetimeFormat(): String {
    val date = Date(this.toLong() * 1000)
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    return simpleDateFormat.format(date)
}

/**
 * Truncates rather than rounds, unlike Int.dp: 10 dp at density 2.75 gives 27 here but 28 from
 * 10.dp.
 */
fun dpToPx(dp: Int, context: Context): Int {
    val fpixels: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(), context.resources.displayMetrics
    )
    return fpixels.toInt()
}

fun spToPx(sp: Int, context: Context): Int {
    val fpixels: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp.toFloat(), context.resources.displayMetrics
    )
    return fpixels.toInt()
}

fun atLeastM(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

@SuppressLint("SimpleDateFormat")
fun formatShortTime(timeStamp: Int): String {
    if (timeStamp <= 0) return ""
    val timeStampMills: Long = timeStamp.toLong() * 1000
    return when {
        isToday(timeStamp) -> {
            val sdf = SimpleDateFormat("HH:mm")
            sdf.format(timeStampMills)
        }
        isThisYear(timeStamp) -> {
            val sdf = SimpleDateFormat("MM-dd HH:mm")
            sdf.format(timeStampMills)
        }
        else -> {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            sdf.format(timeStampMills)
        }
    }
}

/**
 * Means the same calendar day, not the last 24 hours: 23:59 yesterday is not today, even one
 * minute later.
 */
fun isToday(timeStamp: Int): Boolean {
    val day = Calendar.getInstance()
    day.time = Date(System.currentTimeMillis())

    val cmpDay = Calendar.getInstance()
    cmpDay.time = Date(timeStamp.toLong() * 1000)

    return cmpDay.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
            cmpDay.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR) == 0
}

/**
 * Compares only the calendar year, so later timestamps in the current year also count.
 */
fun isThisYear(timeStamp: Int): Boolean {
    val day = Calendar.getInstance()
    day.time = Date(System.currentTimeMillis())

    val cmpDay = Calendar.getInstance()
    cmpDay.time = Date(timeStamp.toLong() * 1000)

    return cmpDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
}

/**
 * Below Android M, permissions are granted at install time, so camera and audio answers come from
 * CameraPermission.canCapture() and CheckAudioPermission.canRecord instead. Other permissions fall
 * through to PermissionChecker.
 */
fun hasPermission(context: Context, permission: String): Boolean {
    if (!atLeastM()) {
        when (permission) {
            Manifest.permission.CAMERA -> {
                return CameraPermission.canCapture()
            }
            Manifest.permission.RECORD_AUDIO -> {
                return CheckAudioPermission.canRecord
            }
        }
    }
    return PermissionChecker.checkSelfPermission(
        context, permission
    ) == PermissionChecker.PERMISSION_GRANTED
}

/**
 * Runs on an IO coroutine, so check is called there and not on the caller's thread. Nothing plays
 * while BaseActivity.appBackground is true or when check returns false. Sound and vibration each
 * follow their own setting.
 */
fun playAlert(check: () -> Boolean) {
    GlobalScope.launch(Dispatchers.IO) {
        if (BaseActivity.appBackground) return@launch
        if (!check()) return@launch
        if (SettingMessageAlertActivity.isVoiceOpen()) {
            playAlertSound()
        }
        if (SettingMessageAlertActivity.isVibrationOpen()) {
            playAlertVibration()
        }
    }
}

/**
 * Vibrates for 100 ms. Does nothing when CPApplication.INSTANCE is null.
 */
fun playAlertVibration() {
    CPApplication.INSTANCE?.also { context ->
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100)
    }
}

/**
 * Plays the device's default notification sound once.
 */
fun playAlertSound() {
    CPApplication.INSTANCE?.also { context ->
        val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        RingtoneManager.getRingtone(context, notification)
            .play()
    }
}

/**
 * The receiver is in hundredths, so 12345 gives "123.45". Uses the default locale, so the decimal
 * separator may be a comma.
 */
fun Long.fenCoinFormat(): String = String.format("%.2f", this / 100.0)

/**
 * Appends a fixed ".00" to the whole amount: 5 gives "5.00".
 */
fun Int.coinsFormat(): String = "$this.00"

/**
 * Returns null for an empty collection instead of throwing as random() does.
 */
fun <T> Collection<T>.randomOrNull(): T? {
    return if (this.isEmpty())
        null
    else random()
}

fun booleanToInt(value: Boolean): Int {
    return if (value) 1 else 0
}

/**
 * Any nonzero value, including a negative one, maps to true.
 */
fun intToBoolean(value: Int): Boolean {
    return value != 0
}
