/*
 * Base presenter that holds the view, a model supplied by subclasses, and a CompositeDisposable of
 * every subscription made through CommonObserver. CommonObserver reads the whole body as a JSON
 * string and routes on its integer "code". 1005 and 1010 call view.notLogged, 200 goes to
 * onHandleSuccess, and anything else goes to onHandleFailed with the "msg" text. Parse failures
 * and stream errors both end in view.onError. detachView clears pending subscriptions so callbacks
 * stop reaching the view.
 */
package com.dratetix.base.mvp

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dratetix.base.util.LoggerUtils
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

abstract class BasePresentImpl<out V : BaseContract.BaseView, out M : BaseContract.BaseModel>(val view: V) : BaseContract.BasePresenter {

    protected abstract val mModel: M


    /**
     * Created lazily on the first subscription or detach.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun detachView() {
        // clear() disposes current subscriptions but keeps the container usable, so the presenter
        // can subscribe again after detaching.
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }

    abstract inner class CommonObserver : Observer<ResponseBody> {

        override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
        }

        override fun onNext(t: ResponseBody) {
            try {
                // string() consumes the body, so it can be read only once. The same text is later
                // passed to the handlers.
                val json = t.string()
                LoggerUtils.e("MainPresenterImpl", json)

                // A body that is not a JSON object throws here; the catch below tells the view.
                val jsonObject = JSONTokener(json).nextValue() as JSONObject

                // A missing code stays -1 and goes to onHandleFailed, and a missing msg passes "".
                // For example, {"code":200} calls onHandleSuccess with the whole JSON.
                var code = -1
                var msg = ""
                if (jsonObject.has("code")) code = jsonObject.getInt("code")
                if (jsonObject.has("msg")) msg = jsonObject.getString("msg")
                when (code) {
                    1005, 1010 -> {
                        view.notLogged()
                    }

                    200 -> {
                        onHandleSuccess(json)
                    }
                    else -> {
                        onHandleFailed(json, msg)
                    }
                }

            } catch (e: Exception) {
                // Exceptions thrown inside onHandleSuccess or onHandleFailed also land here and
                // become view.onError.
                e.printStackTrace()
                LoggerUtils.e("CommonObserver", "异常->${e.message}")
                view.onError()
            }
        }

        override fun onError(e: Throwable) {
            view.onError()
            LoggerUtils.e("CommonObserver", "异常->${e.message}")
        }

        override fun onComplete() {
        }

        @Throws(JSONException::class)
        abstract fun onHandleFailed(jsonStr: String, failedMessage: String)

        @Throws(JSONException::class)
        abstract fun onHandleSuccess(jsonStr: String)

    }

    /**
     * Builds a Gson with NullStringToEmptyAdapterFactory registered and maps the whole string to
     * T. T is reified so T::class.java is available.
     */
    private inline fun <reified T> getData(jsonStr: String): T {

        val gson = GsonBuilder()
                .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<T>())
                .create()
        return gson.fromJson(jsonStr, T::class.java)
    }

    @Throws(JSONException::class)
    private inline fun <reified T> getDataRange(jsonObject: JSONObject): MutableList<T> {

        // Reads the "body" field as a string and parses it as a list of T. It throws JSONException
        // if "body" is absent.
        val body = jsonObject.getString("body")
        return Gson().fromJson(body, object : TypeToken<MutableList<T>>() {}.type)
    }
}
