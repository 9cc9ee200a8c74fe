/*
 * Wraps an xUtils HTTP client for a web API whose query string is XORed with a shared key and
 * Base64-encoded. Subclasses supply the API URL, the key and the headers for each call. Their
 * CallWebApi and PostWebApi calls all lead into the companion's CallWebApiBase, which builds the
 * request, sends it as GET or POST and uses Gson to turn the JSON reply into a typed result.
 * Results arrive later through callbacks, and an error code of 401 calls OnNeedLogon first. The
 * companion also offers plain download helpers that report progress as a percentage.
 */
package com.talrara.webapi

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.common.util.KeyValue
import org.xutils.http.RequestParams
import org.xutils.http.body.MultipartBody
import org.xutils.x
import java.io.File
import java.io.IOException
import java.lang.reflect.Type

abstract class HqWebApiBase(apiurl: String, apikey: String) {
    protected var FApiUrl : String = apiurl
    protected var FEncryptKey : String = apikey
    /**
     * Sent as the t parameter on every call, so it stays empty until reassigned.
     */
    protected var FUserToken : String = ""

    /**
     * Called from the CallWebApi callback whenever the server reports code 401, before the
     * caller's callback runs; it does nothing by default.
     */
    protected open fun OnNeedLogon(){
    }

    companion object {
        // XORs the UTF-8 bytes with the key and Base64-encodes the result
        fun Encrypt(key: String, t: String): String {
            val bytes = t.toByteArray()
            for (i in bytes.indices) {
                bytes[i] = (bytes[i].toInt() xor key[i % key.length].toInt()).toByte()
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        /**
         * Reverses Encrypt, because XORing with the same key byte at the same position restores
         * the original bytes: key "ab" turns "abc" into bytes 0,0,2 and back again. The key must
         * be non-empty, since each byte's index is taken modulo the key's length.
         */
        fun Decrypt(key: String, t: String): String {
            val bytes = Base64.decode(t, Base64.DEFAULT)
            for (i in bytes.indices) {
                bytes[i] = (bytes[i].toInt() xor key[i % key.length].toInt()).toByte()
            }
            return String(bytes)
        }

        /**
         * Reads a JSON null as an empty string, so parsed String fields are never null; writing
         * still emits null for a null value.
         */
        class StringNullAdapter : TypeAdapter<String>() {

            @Throws(IOException::class)
            override fun read(reader: JsonReader): String {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return ""
                }
                return reader.nextString()
            }

            @Throws(IOException::class)
            override fun write(writer: JsonWriter, value: String?) {
                if (value == null) {
                    writer.nullValue()
                    return
                }
                writer.value(value)
            }
        }
        /**
         * Hands out StringNullAdapter only for String-typed values; returning null for any other
         * type makes Gson fall back to its default adapters.
         */
        class NullStringToEmptyAdapterFactory<T> : TypeAdapterFactory {
            override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                val rawType = type.rawType as Class<T>
                if (rawType != String::class.java) {
                    return null
                }
                return StringNullAdapter() as TypeAdapter<T>
            }
        }

        /**
         * Downloads the body as text without blocking the caller; the callback gets (text, null)
         * on success, or (null, message) on error or cancellation.
         */
        fun HttpGetString(url: String, onProgress: ((Int) -> Unit)?, callback: ((String?, String?) -> Unit)?): Unit {
            val params = RequestParams(url)
            x.http().get(params, object : Callback.ProgressCallback<String> {
                override fun onSuccess(result: String?) {
                    callback?.invoke(result, null)
                }

                override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                    callback?.invoke(null, ex?.message)
                }

                override fun onCancelled(cex: Callback.CancelledException?) {
                    callback?.invoke(null, cex?.message)
                }

                override fun onFinished() {

                }

                override fun onWaiting() {

                }

                override fun onStarted() {
                    onProgress?.invoke(0)
                }

                override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {
                    // The percentage is computed in Long arithmetic before narrowing, so 512 of
                    // 2048 bytes gives 25; when the total is unknown (zero or less), nothing is
                    // reported.
                    if (total>0) {
                        onProgress?.invoke((100*current/total).toInt())
                    }
                }

            })
        }

        /**
         * Saves to localpath when one is given, otherwise to the location xUtils chooses; the
         * callback receives the file, or null on any error or cancellation with no reason given.
         */
        fun HttpGetFile(url: String, localpath: String?, onProgress: ((Int) -> Unit)?, callback: ((File?) -> Unit)?): Unit {
            val params = RequestParams(url)
            if (!TextUtils.isEmpty(localpath)) {
                params.setSaveFilePath(localpath);
            }

            x.http().get(params, object : Callback.ProgressCallback<File> {
                override fun onSuccess(result: File?) {
                    callback?.invoke(result)
                }

                override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                    callback?.invoke(null)
                }

                override fun onCancelled(cex: Callback.CancelledException?) {
                    callback?.invoke(null)
                }

                override fun onFinished() {

                }

                override fun onWaiting() {

                }

                override fun onStarted() {
                    onProgress?.invoke(0)
                }

                override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {
                    if (total>0) {
                        onProgress?.invoke((100*current/total).toInt())
                    }
                }

            })
        }

        /**
         * For GET, the query holds the module, the function, the args as URI-encoded JSON and the
         * token. For POST, the args go in a body field named "args" and the query holds only the
         * module, function and token. The query is then encrypted, URI-encoded and appended
         * directly to apiurl, so apiurl must already end where that string belongs.
         */
        fun <T> CallWebApiBase(
            apiurl: String, encryptkey: String, token: String, headers: Map<String, String>,
            module: String, func: String, args: Any?, type: Type,
            callback: ((data: T?, errcode: Int, errmsg: String?) -> Unit),
            method: HqApiMethod = HqApiMethod.Get,
            files: List<File>? = null,
            connectTimeout: Int = 30, readTimeout: Int = 30
        ) {
            var param =
                if (method == HqApiMethod.Get) "m=$module&f=$func&a=${Uri.encode(Gson().toJson(args))}&t=$token" else "m=$module&f=$func&t=$token"
            // URI-encoding after Encrypt keeps the '+', '/' and '=' characters of Base64 from
            // being misread inside the URL.
            param = Uri.encode(Encrypt(encryptkey, param));
            val params = RequestParams("${apiurl}${param}")

            // timeouts are given in seconds
            params.connectTimeout = connectTimeout * 1000;
            params.readTimeout = readTimeout * 1000;

            if (method == HqApiMethod.Post) {
                if (args != null) {
                    params.addBodyParameter("args", Gson().toJson(args))
                }
            }

            // Each file becomes a multipart part keyed by its own name; the body is set even when
            // the file list is null or empty.
            val kvlist = mutableListOf<KeyValue>();
            if (files != null) {
                for (f in files) {
                    kvlist.add(KeyValue(f.name, f))
                }
            }
            params.setRequestBody(MultipartBody(kvlist, "UTF-8"))

            for (k in headers.keys) {
                params.addHeader(k, headers[k])
            }

            val handler = object : Callback.CommonCallback<String> {
                // The reply must be a JSON object. RetCode becomes errcode (0 when absent), and
                // ErrorMsg is passed on only when present and not null. RetObject is parsed only
                // when Result is true; otherwise data stays null.
                override fun onSuccess(result: String) {
                    var retobj : T? = null
                    val retjs = JSONObject(result);
                    val errcode = retjs.optInt("RetCode");
                    var errmsg : String? = null;
                    if (!retjs.isNull("ErrorMsg")) {
                        errmsg = retjs.optString("ErrorMsg")
                    }
                    if (retjs.optBoolean("Result") && retjs.has("RetObject")) {
                        // A String target takes RetObject's text as it is; every other type is
                        // deserialized by Gson, with null strings read as empty.
                        if (type == String::class.java) {
                            retobj = retjs.optString("RetObject") as T
                        } else {
                            val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<T>()).create()
                            retobj = gson.fromJson(retjs.optString("RetObject"), type)
                        }
                    }
                    callback.invoke(retobj, errcode, errmsg)
                }

                // Transport failures are reported with code 500 and cancellation with 502; these
                // codes are chosen here, not by the server.
                override fun onError(ex: Throwable, isOnCallback: Boolean) {
                    callback.invoke(null, 500, ex.message)
                }

                override fun onCancelled(cex: Callback.CancelledException) {
                    callback.invoke(null, 502, cex.message)
                }

                override fun onFinished() {

                }
            }

            if (method == HqApiMethod.Get) {
                x.http().get(params, handler)
            } else {
                x.http().post(params, handler)
            }
        }
    }

    enum class HqApiMethod {
        Get,
        Post
    }

    /**
     * Reads always return FEncryptKey.
     */
    var EncryptKey = "abcdef"
        get() = FEncryptKey
        protected set

    /**
     * Instance shortcut that uses the key held in FEncryptKey.
     */
    fun Encrypt(t: String): String {
        return Encrypt(FEncryptKey, t)
    }

    fun Decrypt(t: String): String {
        return Decrypt(FEncryptKey, t)
    }

    /**
     * Subclasses add headers for each call to a map that starts empty; every entry is sent as a
     * request header.
     */
    abstract fun InitWebHeaders(module: String, func: String, headers: HashMap<String, String>)

    protected open fun <T> CallWebApi(
        method: HqApiMethod,
        module: String, func: String, args: Any?, type: Type,
        callback: ((data: T?, errmsg: String) -> Unit),
        files: List<File>?,
        connectTimeout: Int = 30, readTimeout: Int = 30
    ) {
        val headers = mutableMapOf<String, String>()
        // mutableMapOf returns a LinkedHashMap, which is a HashMap subclass, so this cast holds.
        InitWebHeaders(module, func, headers as HashMap<String, String>)
        // Adapts the callback: a 401 code calls OnNeedLogon first, then the numeric code is
        // dropped and a null message becomes an empty string.
        CallWebApiBase<T>(
            FApiUrl, FEncryptKey, FUserToken, headers, module, func, args, type,
            { data, errcode, errmsg -> if (errcode == 401) { OnNeedLogon() }; callback.invoke(data, errmsg ?: "") },
            method, files, connectTimeout, readTimeout
        )
    }

    protected open fun <T> CallWebApi(func: String, args: Any?, type: Type, callback: ((data: T?, errmsg: String) -> Unit),
                                 connectTimeout: Int = 30, readTimeout: Int = 30) {
        // Resolves to the module overload with an empty module name, so the call goes out as a
        // GET.
        CallWebApi<T>("", func, args, type, callback, connectTimeout, readTimeout)
    }

    // lets callers pass the callback as a trailing lambda
    protected fun <T> CallWebApi(func: String, args: Any?, type: Type, callback: ((data: T?, errmsg: String) -> Unit)) =
        CallWebApi<T>("", func, args, type, callback, 30, 30)

    protected open fun <T> CallWebApi(module: String, func: String, args: Any?, type: Type, callback: ((data: T?, errmsg: String) -> Unit),
                                 connectTimeout: Int = 30, readTimeout: Int = 30) {
        // Sends a GET with no files attached.
        CallWebApi<T>(HqApiMethod.Get, module, func, args, type, callback, null, connectTimeout, readTimeout)
    }

    protected open fun <T> PostWebApi(module: String, func: String, args: Any?, type: Type, callback: ((data: T?, errmsg: String) -> Unit),
                                 files: List<File>? = null, connectTimeout: Int = 30, readTimeout: Int = 30) {
        // The POST variant: any files go as multipart parts alongside the args field.
        CallWebApi<T>(HqApiMethod.Post, module, func, args, type, callback, files, connectTimeout, readTimeout)
    }
}
