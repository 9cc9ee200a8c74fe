/*
 * Wraps a remote drawing-community web API in callback-style methods on one client. Each public
 * method names a server function, packs its arguments into a map, and passes them with a Gson
 * result type to the base class's CallWebApi or PostWebApi. Before results reach the caller, their
 * callbacks turn server-relative image and icon paths into absolute URLs by prefixing baseUrl.
 * Login methods go through SetLoginResult, which stores the token sent in later request headers,
 * caches the current user and replaces the locally saved user. The companion object holds the
 * shared instance, device id, current user, category cache and hooks, and Init must run before the
 * instance exists.
 */
package com.talrara.drawing.provider

import android.net.Uri
import android.text.TextUtils
import com.talrara.drawing.classes.AccountStatus
import com.talrara.drawing.classes.HqAdver
import com.talrara.drawing.classes.HqCategory
import com.talrara.drawing.classes.HqComment
import com.talrara.drawing.classes.HqCommentMsg
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqFollowerMsg
import com.talrara.drawing.classes.HqLoginResult
import com.talrara.drawing.classes.HqPraiseMsg
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.classes.HqUserInfo
import com.talrara.drawing.db.HqDrawingDbManager
import com.talrara.drawing.utils.HqDrawingOptions
import com.talrara.webapi.HqWebApiBase
import com.google.gson.reflect.TypeToken
import java.io.File

class HqDrawingCenter : HqWebApiBase {
    private var baseUrl: String = ""

    constructor(apibase: String, apikey: String) : super(apibase.trimEnd('/') + "/api/?", apikey) {
        baseUrl = apibase
    }

    /**
     * Fills the per-request headers using the function name; FUserToken is whatever SetLoginResult
     * last stored (empty after Logout) and FIMei is the device id given to Init.
     */
    override fun InitWebHeaders(module: String, func: String, headers: HashMap<String, String>) {
        headers["usertoken"] = FUserToken
        headers["imei"] = FIMei

        // token login sends the stored auto-login token instead of the session token
        when(func) {
            "LoginByToken" -> {
                headers["usertoken"] = FAutoLogin_Token
            }
        }
    }


    private fun MakeUserHeaderIcon(user: HqUser)
    {
        // Prefixes unconditionally, unlike the author-icon and thumb helpers that skip values
        // starting with "http", so each HqUser object must pass through here only once or the
        // prefix is doubled.
        user.headIcon = baseUrl + user.headIcon
    }


    private fun FormatDrawingImages(drawing: HqDrawing)
    {
        // Drawings without fileInfos are left untouched.
        if (drawing.fileInfos != null)
            for (info in drawing.fileInfos!!) {
                // The file id is passed through the base Encrypt with EncryptKey and then
                // URL-encoded, because the result becomes the query string of the file URL.
                val id_enc = Uri.encode(Encrypt(EncryptKey, info.id.toString()))
                // Thumbs that already start with "http" are kept; others get baseUrl prepended.
                info.thumb = if (info.thumb.startsWith("http")) info.thumb else baseUrl + info.thumb
                // fileUrl is always rebuilt from the id, replacing any value the server sent.
                info.fileUrl = baseUrl + "drawings/?$id_enc"
            }
    }

    private fun FormatAuthorIcons(drawing: HqDrawing)
    {
        drawing.authorIcon = if (drawing.authorIcon.startsWith("http")) drawing.authorIcon else baseUrl + drawing.authorIcon
    }

    /**
     * Forwards the base class's logon-required signal to the hook set in the companion, doing
     * nothing when no hook is set.
     */
    override fun OnNeedLogon() {
        onNeedLogon?.invoke()
    }

    /**
     * Token saved only for the LoginByToken request, where InitWebHeaders sends it as usertoken.
     */
    private var FAutoLogin_Token = ""
    fun Login_Token(token: String, ret: ((Boolean, msg: String) -> Unit)) {
        // Must be stored before CallWebApi so the header hook can pick it up for this request.
        FAutoLogin_Token = token

        CallWebApi<HqLoginResult>("LoginByToken", null, HqLoginResult::class.java) { c, msg ->
            if ((c != null) && (c.user != null) && !TextUtils.isEmpty(c.token)) {
                SetLoginResult(c)
            }

            // Success is judged by whether any user is cached, so a user from an earlier login
            // also makes this report true.
            ret.invoke(FCurrUser != null, msg)
        }
    }


    fun RegistOrLoginByPhone(phone: String, ret: ((AccountStatus?, msg: String) -> Unit)) {
        // Returns the server's AccountStatus for the phone as-is; no session state changes here.
        CallWebApi(
            "RegistOrLoginByPhone",
            mapOf("phone" to phone),
            AccountStatus::class.java,
            ret
        )
    }



    fun LoginUserByPhoneCode(phone: String, code: String, guid: String, ret: ((HqUser?, msg: String) -> Unit)) {
        CallWebApi<HqLoginResult>(
            "LoginUserByPhoneCode",
            mapOf("phone" to phone, "code" to code, "guid" to guid),
            HqLoginResult::class.java
        ) { c, msg ->
            if (c != null)
                // Any non-null result is adopted, without the user and token checks used by the
                // token and social logins; SetLoginResult needs a non-null user.
                SetLoginResult(c)
            // The caller gets the user after SetLoginResult has already prefixed its head icon.
            ret.invoke(c?.user, msg)
        }
    }


    /**
     * Sends the server function name "RegistUser" and reports the server's Boolean result
     * unchanged.
     */
    fun RegisterUser(email: String, pass: String, nickname: String, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi(
            "RegistUser",
            mapOf("email" to email, "pass" to pass, "nickname" to nickname),
            Boolean::class.java,
            ret
        )
    }


    fun LoginByPass(phone: String, pass: String, ret: ((HqUser?, msg: String) -> Unit)) {
        // Always sends an empty guid for password logins.
        CallWebApi<HqLoginResult>(
            "Login",
            mapOf("phone" to phone, "pass" to pass, "guid" to ""),
            HqLoginResult::class.java
        ) { c, msg ->
            if (c != null)
                SetLoginResult(c)
            ret.invoke(c?.user, msg)
        }
    }


    fun FindPassword(phone: String,  ret: ((AccountStatus?, msg: String) -> Unit)) {
        CallWebApi(
            "FindPassword",
            mapOf("phone" to phone),
            AccountStatus::class.java,
            ret
        )
    }


    /**
     * Sets a new password with the phone code and guid and logs in from the same response,
     * adopting it like the other phone logins.
     */
    fun ResetPasswordAndLogin(phone: String, code: String, guid: String, pass: String,  ret: ((HqUser?, msg: String) -> Unit)) {
        CallWebApi<HqLoginResult>(
            "ResetPasswordAndLogin",
            mapOf("phone" to phone, "code" to code, "guid" to guid, "pass" to pass),
            HqLoginResult::class.java
        ) { c, msg ->
            if (c != null)
                SetLoginResult(c)
            ret.invoke(c?.user, msg)
        }
    }


    fun RegistAndLoginUser(phone: String, code: String, guid: String, ret: ((HqUser?, msg: String) -> Unit)) {
        CallWebApi<HqLoginResult>(
            "RegistAndLoginUser",
            mapOf("phone" to phone, "code" to code, "guid" to guid),
            HqLoginResult::class.java
        ) { c, msg ->
            if (c != null)
                SetLoginResult(c)
            ret.invoke(c?.user, msg)
        }
    }


    /**
     * The QQ, Weibo and WeChat logins share the same acceptance rule and success test as
     * Login_Token.
     */
    fun Login_QQ(token: String, openid: String, ret: ((Boolean, msg: String) -> Unit)) {
        CallWebApi<HqLoginResult>(
            "LoginByQQ",
            mapOf("token" to token, "openid" to openid),
            HqLoginResult::class.java
        ) { c, msg ->
            if ((c != null) && (c.user != null) && !TextUtils.isEmpty(c.token)) {
                SetLoginResult(c)
            }

            ret.invoke(FCurrUser != null, msg)
        }
    }

    fun Login_Weibo(token: String, openid: String, ret: ((Boolean, msg: String) -> Unit)) {
        CallWebApi<HqLoginResult>(
            "LoginByWeibo",
            mapOf("token" to token, "openid" to openid),
            HqLoginResult::class.java
        ) { c, msg ->
            if ((c != null) && (c.user != null) && !TextUtils.isEmpty(c.token)) {
                SetLoginResult(c)
            }

            ret.invoke(FCurrUser != null, msg)
        }
    }

    fun Login_Wx(wxCode: String, ret: ((Boolean, msg: String) -> Unit)) {
        CallWebApi<HqLoginResult>(
            "LoginByWeChat",
            mapOf("code" to wxCode),
            HqLoginResult::class.java
        ) { c, msg ->
            if ((c != null) && (c.user != null) && !TextUtils.isEmpty(c.token)) {
                SetLoginResult(c)
            }

            ret.invoke(FCurrUser != null, msg)
        }
    }



    /**
     * Uploads one image file as a multipart post; the result string is the new icon path.
     */
    fun ChangeUserHeadIcon(bmpfile: File, ret: ((String?, msg: String) -> Unit)) {
        val files = ArrayList<File>()
        files.add(bmpfile)

        PostWebApi<String>(
            "",
            "ChangeUserHeadIcon",
            null,
            String::class.java,
            { c, msg ->
                if (c != null && FCurrUser != null) {
                    // The cached user's icon is updated only when an upload succeeded and someone
                    // is logged in.
                    FCurrUser!!.headIcon = c;
                    MakeUserHeaderIcon(FCurrUser!!);
                }

                // The caller receives the path as returned by the server, not the prefixed form
                // stored on the user.
                ret.invoke(c, msg)
            },
            files
        )
    }


    /**
     * value may be null and is passed into the request map as-is; key selects the field on the
     * server side.
     */
    fun ModifyUserInfo(key: String, value: Any?, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi(
            "ModifyUserInfo", mapOf(
                "key" to key,
                "value" to value
            ), Boolean::class.java, ret
        )
    }

    fun GetUserInfoById(userid: Int, ret: ((HqUserInfo?, msg: String) -> Unit)) {
        CallWebApi<HqUserInfo>("GetUserInfoById", mapOf("userid" to userid),
            HqUserInfo::class.java,
            { c, msg ->
                if (c != null)
                    // Prefixed unconditionally, like MakeUserHeaderIcon, even if the server
                    // returns an absolute URL.
                    c.headIcon = baseUrl + c.headIcon
                ret.invoke(c, msg)
            }
            )
    }

    fun IsUserInMyFocused(focusedId: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi("IsUserInMyFocused", mapOf("focusedid" to focusedId),
            Boolean::class.java,
            ret
        )
    }


    /**
     * The callback drops the message, so callers cannot tell a failed request from a missing user.
     */
    fun GetUserById(userid: Int, ret: ((HqUser?) -> Unit)) {
        CallWebApi<HqUser>("GetUserById", mapOf("userid" to userid),
            HqUser::class.java
        ) { c, msg ->
            if (c != null)
                MakeUserHeaderIcon(c)

            ret.invoke(c)
        }
    }


    fun LoadRecommendDrawings(ret: ((List<HqDrawing>?, msg: String) -> Unit)) {
        // An anonymous TypeToken subclass keeps the List element type at runtime so Gson can
        // deserialise the list.
        val type = object : TypeToken<List<HqDrawing>>() {
        }.type
        CallWebApi<List<HqDrawing>>("GetRecommendDrawings", null, type) { c, msg ->
            if (c != null)
                // Every drawing gets both image and author-icon formatting; the same loop repeats
                // in each drawing-list loader below.
                for (item in c) {
                    FormatDrawingImages(item)
                    FormatAuthorIcons(item)
                }

            ret.invoke(c, msg)
        }
    }


    fun LoadSquareAdvers(ret: ((List<HqAdver>?, String) -> Unit)) {
        val type = object : TypeToken<List<HqAdver>>() {
        }.type

        CallWebApi<List<HqAdver>>("GetSquareAdvers", null, type) { c, msg ->
            if (c != null)
                for (item in c)
                    // The advert image URL is built from the item's name field, not from a
                    // separate path.
                    item.adverImageUrl = baseUrl + item.name

            ret.invoke(c, msg)
        }
    }


    fun LoadUserCategories(ret: ((List<HqCategory>?, String) -> Unit)?) {
        val type = object : TypeToken<List<HqCategory>>() {
        }.type

        // Passes an empty string instead of null as the parameters; any non-null list replaces the
        // whole category cache.
        CallWebApi<List<HqCategory>>("LoadUserCategories", "", type) { c, msg ->
            c?.let { AddCategories(it) }
            // ret is optional so this can be called just to refresh the cache.
            ret?.invoke(c, msg)
        }
    }


    fun LoadDrawingInfo(drawingId: Int, ret: ((HqDrawing?, String) -> Unit)) {

        CallWebApi<HqDrawing>("LoadDrawingInfo", mapOf("drawingid" to drawingId),
            HqDrawing::class.java,
            { c, msg ->
                if (c != null) {
                    FormatDrawingImages(c)
                    FormatAuthorIcons(c)
                }

                ret.invoke(c, msg)
            }
        )
    }


    /**
     * Pages by the id of the last drawing already shown; isNew goes to the server as searchnew.
     */
    fun LoadNextDrawings(cat_id: Int, lastid: Int, isNew: Boolean, ret: ((List<HqDrawing>?, String) -> Unit)) {
        val type = object : TypeToken<List<HqDrawing>>() {
        }.type
        CallWebApi<List<HqDrawing>>("LoadDrawingsByCat", mapOf("cat" to cat_id, "lastid" to lastid, "searchnew" to isNew), type) { list, msg ->
            if (list != null)
                for (item in list) {
                    FormatDrawingImages(item)
                    FormatAuthorIcons(item)
                }

            ret.invoke(list, msg)
        }
    }


    /**
     * Same paging as LoadNextDrawings, without a category.
     */
    fun LoadFinds(lastid: Int, isNew: Boolean, ret: ((List<HqDrawing>?, String) -> Unit)) {
        val type = object : TypeToken<List<HqDrawing>>() {
        }.type
        CallWebApi<List<HqDrawing>>("Find", mapOf("lastid" to lastid, "searchnew" to isNew), type) { list, msg ->
            if (list != null)
                for (item in list) {
                    FormatDrawingImages(item)
                    FormatAuthorIcons(item)
                }

            ret.invoke(list, msg)
        }
    }


    /**
     * Paged by page number rather than by last id.
     */
    fun LoadUserDrawings(userid: Int, page: Int, ret: ((List<HqDrawing>?, msg: String) -> Unit)) {
        val type = object : TypeToken<List<HqDrawing>>() {
        }.type

        CallWebApi<List<HqDrawing>>("LoadUserDrawings", mapOf("userid" to userid, "page" to page), type) { list, msg ->
            if (list != null)
                for (item in list) {
                    FormatDrawingImages(item)
                    FormatAuthorIcons(item)
                }

            ret.invoke(list, msg)
        }
    }


    fun LoadUserFavoriteDrawings(page: Int, ret: ((List<HqDrawing>?, msg: String) -> Unit)) {
        val type = object : TypeToken<List<HqDrawing>>() {
        }.type
        CallWebApi<List<HqDrawing>>("LoadUserFavoriteDrawings", mapOf("page" to page), type) { list, msg ->
            if (list != null)
                for (item in list) {
                    FormatDrawingImages(item)
                    FormatAuthorIcons(item)
                }
            ret.invoke(list, msg)
        }
    }


    fun AddFocus(focusedid: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        // Focus, favourite and vote calls all send one id and report the server's Boolean
        // unchanged, with no local state updated.
        CallWebApi("AddFocus", mapOf("focusedid" to focusedid), Boolean::class.java, ret)
    }

    fun RemoveFocus(focusedid: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi("RemoveFocus", mapOf("focusedid" to focusedid), Boolean::class.java, ret)
    }

    fun AddFavorite(drawingid: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi("AddFavorite", mapOf("drawingid" to drawingid), Boolean::class.java, ret)
    }

    fun RemoveFavorite(drawingid: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi("RemoveFavorite", mapOf("drawingid" to drawingid), Boolean::class.java, ret)
    }

    fun VoteUp(drawingid: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi("VoteUp", mapOf("drawingid" to drawingid), Boolean::class.java, ret)
    }

    fun VoteDown(drawingid: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi("VoteDown", mapOf("drawingid" to drawingid), Boolean::class.java, ret)
    }

    fun PostComment(drawingid: Int, content: String, ret: ((HqComment?, msg: String) -> Unit)) {
        // Posted rather than called, with no files; the returned comment goes to the caller
        // without icon formatting.
        PostWebApi(
            "",
            "PostComment", mapOf(
                "drawingid" to drawingid,
                "content" to content
            ), HqComment::class.java, ret, null
        )
    }


    /**
     * The files are uploaded with the form fields; the created drawing is formatted the same way
     * as listed drawings.
     */
    fun PublishDrawing(files: List<File>, catId: Int, content: String, tags: String, ret: ((HqDrawing?, msg: String) -> Unit)) {
        PostWebApi<HqDrawing>(
            "",
            "PublishDrawing", mapOf(
                "catid" to catId,
                "content" to content,
                "tags" to tags
            ), HqDrawing::class.java, { c, msg ->
                if (c != null) {
                    FormatDrawingImages(c)
                    FormatAuthorIcons(c)
                }

                ret.invoke(c, msg)
            }, files
        )
    }


    fun UnPublishDrawing(drawingid: Int, ret: ((Boolean?, msg: String) -> Unit)) {
        CallWebApi("UnPublishDrawing", mapOf("drawingid" to drawingid), Boolean::class.java, ret)
    }


    // 作品评论列表
    fun LoadDrawingComments(drawingid: Int, page: Int,
        ret: ((List<HqComment>?, msg: String) -> Unit)
    ) {
        val type  = object: TypeToken<List<HqComment>>() {}.type
        CallWebApi<List<HqComment>>(
            "LoadDrawingComments", mapOf("drawingid" to drawingid, "page" to page), type,
            { list, msg ->
                // list userIcon prefix
                if (list != null)
                    for (c in list) {
                        // Comment icons already starting with "http" are kept; others are
                        // prefixed.
                        c.headIcon = if (c.headIcon.startsWith("http")) c.headIcon else baseUrl + c.headIcon
                }
                ret.invoke(list, msg)
            }
        )
    }

    // 我的赞
    fun LoadMyPraises(page: Int, ret: ((List<HqPraiseMsg>?, msg: String) -> Unit)) {
        val  ty = object: TypeToken<List<HqPraiseMsg>>()  {}.type
        CallWebApi<List<HqPraiseMsg>>("GetMyVotes", mapOf("page" to page), ty, { list, s ->
            if (list != null) {
                for (msg in list) {
                    // Both icon and thumb are prefixed unconditionally for praise messages, as for
                    // comment messages below.
                    msg.headIcon = baseUrl + msg.headIcon
                    msg.thumb = baseUrl + msg.thumb
                }
            }
            ret.invoke(list, s)
        })
    }

    // 我的评论消息
    fun LoadMyComments(page: Int, ret: ((List<HqCommentMsg>?, msg: String) -> Unit)) {
        val ty = object: TypeToken<List<HqCommentMsg>>() {}.type
        CallWebApi<List<HqCommentMsg>>("GetMyComments", mapOf("page" to page), ty, { list, s ->
            if (list != null) {
                for (msg in list) {
                    msg.headIcon = baseUrl + msg.headIcon
                    msg.thumb = baseUrl + msg.thumb
                }
            }
            ret.invoke(list, s)
        })
    }



    // 我的关注
    fun LoadMyFocusedAuthors(page: Int, ret: ((List<HqFollowerMsg>?, msg: String) -> Unit)) {
        val ty = object: TypeToken<List<HqFollowerMsg>>() {}.type
        CallWebApi<List<HqFollowerMsg>>("LoadFocusedUsers", mapOf("page" to page), ty, { list, s ->
            if (list != null) {
                for (msg in list) {
                    // Only the head icon is prefixed; follower entries carry no thumb handled
                    // here.
                    msg.headIcon = baseUrl + msg.headIcon
                }
            }
            ret.invoke(list, s)
        })
    }


    fun LoadMyCategories(ret: ((List<Int>?, msg: String) -> Unit)) {
        // Returns the raw category ids with no lookup against the cached categories.
        val ty = object: TypeToken<List<Int>>() {}.type
        CallWebApi("LoadUsersCategory", null, ty, ret)
    }

    fun SetUserCategory(categories: String, ret: ((Boolean, msg: String) -> Unit)) {
        // A null or failed result is reported as false, so the callback always gets a non-null
        // Boolean.
        CallWebApi<Boolean>("SetUserCategory", mapOf("categories" to categories), Boolean::class.java) { c, msg -> ret.invoke(c == true, msg) }
    }



    // 关注我的人
    fun LoadMyFollowers(page: Int, ret: ((List<HqFollowerMsg>?, msg: String) -> Unit)) {
        val ty = object: TypeToken<List<HqFollowerMsg>>() {}.type
        CallWebApi<List<HqFollowerMsg>>("LoadMyFollowers", mapOf("page" to page), ty, { list, s ->
            if (list != null) {
                for (msg in list) {
                    msg.headIcon = baseUrl + msg.headIcon
                }
            }
            ret.invoke(list, s)
        })
    }


    /**
     * Replaces rather than merges: the cache is cleared first, so an empty list leaves it empty.
     */
    fun AddCategories(cats: List<HqCategory>) {
        FAllCats.clear()
        FAllCats.addAll(cats)
    }

    /**
     * Precondition: result.user must be non-null, because the !! uses below throw otherwise.
     */
    private fun SetLoginResult(result: HqLoginResult) {
        // The token is stored before the hook runs, so a hook that sends requests already has the
        // new token.
        FUserToken = result.token

        onTokenAssign?.invoke(result.token)

        FCurrUser = result.user

        HqDrawingOptions.instance?.let {
            // Options are only updated when their singleton exists.
            it.userId = FCurrUser!!.id
        }

        // The icon is prefixed before saving, so the stored user carries the absolute URL.
        MakeUserHeaderIcon(FCurrUser!!)

        // replace the locally stored user with the logged-in one
        HqDrawingDbManager.instance?.let {
            // SaveUser runs inside the RemoveUser callback, so the new user is saved only after
            // the old one is removed.
            it.RemoveUser {
                it.SaveUser(FCurrUser!!)
            }
        }
    }

    companion object {
        private var FApiKey = "{YOUR-API-KEY}"
        private var FBaseUrl = "https://app-host.example/"
        private var FIMei = ""

        /**
         * Set only by Init; getInstance returns null until then.
         */
        private var FInstance: HqDrawingCenter? = null
        fun getInstance() = FInstance
        /**
         * The setter writes the private Instance field, while every getter reads FInstance.
         */
        @get:JvmName("instanceProp") var instance
            get() = FInstance
            set(center) {
                Instance = center
            }

        private var Instance: HqDrawingCenter? = null

        fun Init(imei: String) {
            // The device id is stored before the client is built and is read again on every
            // request by InitWebHeaders.
            FIMei = imei
            // The "app.host" system property, when set, replaces the built-in host; each call
            // builds a new client and drops the old one.
            FInstance = HqDrawingCenter(System.getProperty("app.host", FBaseUrl), FApiKey)
        }

        fun Logout() {
            // The cached user and the session token are cleared; categories are not touched.
            FCurrUser = null
            // Only the current instance's token is reset; the saved database user and the
            // auto-login token stay.
            FInstance?.FUserToken = ""
        }


        /**
         * Shared by every instance; written by SetLoginResult and Logout and used as the success
         * test for token and social logins.
         */
        private var FCurrUser: HqUser? = null
        var currUser: HqUser?
            get() = FCurrUser
            set(user) {
                FCurrUser = user
            }


        /**
         * Category cache filled by AddCategories and read by GetCategoryName.
         */
        private val FAllCats = ArrayList<HqCategory>()
        fun getAllCats() = FAllCats
        @get:JvmName("allCatsList") val allCats: List<HqCategory>
            get() = FAllCats


        /**
         * Scans linearly and returns the first category whose ID matches; an empty cache or no
         * match gives "", so names are available only after LoadUserCategories has filled the
         * cache.
         */
        fun GetCategoryName(cat_id: Int): String {
            if (allCats.size == 0) return ""

            for (cat in allCats) if (cat.ID == cat_id) return cat.nameCn
            return ""
        }


        /**
         * Called with each newly assigned session token from SetLoginResult.
         */
        private var OnTokenAssign : ((String) -> Unit)? = null
        var onTokenAssign
            get() = OnTokenAssign
            set(value) {
                OnTokenAssign = value
            }


        /**
         * Called through OnNeedLogon when the base class signals that login is needed.
         */
        private var OnNeedLogon: (() -> Unit)? = null
        var onNeedLogon
            get() = OnNeedLogon
            set(value) {
                OnNeedLogon = value
            }
    }

    /**
     * Downloads a URL as a file with the given extension, passing null as the third HttpGetFile
     * argument, and reports the file or null to the callback.
     */
    val HttpGetter : ((String, String, ((File?) -> Unit)) -> Unit) = { url, ext, ret ->
        HttpGetFile(url, ext, null, ret)
    }

}
