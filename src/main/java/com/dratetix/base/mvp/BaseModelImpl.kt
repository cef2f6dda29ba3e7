/*
 * Default model for network work. Each request subscribes and unsubscribes on the RxJava io
 * scheduler and delivers to the caller's Observer on the Android main thread. doNet takes a ready
 * Observable. The two upload methods build multipart parts from file paths and send them through
 * the uploadFiles service from ImgRtMannager. Each upload also sends a fixed "image" description
 * part. Subscribing starts the request, so every method returns right away and results come only
 * through the observer.
 */
package com.dratetix.base.mvp

import com.dratetix.base.entity.ImgBeen
import com.dratetix.base.net.ImgRtMannager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

open class BaseModelImpl : BaseContract.BaseModel {


    override fun doNet(observer: Observer<ResponseBody>, observable: Observable<ResponseBody>) {
        // Results arrive on the main thread, so observers may touch views directly.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    override fun upLoadImgs(observer: Observer<ResponseBody>, imgList: MutableList<ImgBeen>) {
        val imgBodyList = ArrayList<MultipartBody.Part>()
        val description = RequestBody.create(MediaType.parse("multipart/form-data"), "image")
        imgList.forEach {
            // Only entries marked local are added. The rest are skipped, so a list with no local
            // images sends an empty part list.
            if (it.isLocal) {
                val file = File(it.path)
                val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                // Each part uses the form field "file" and the file's own name as its filename.
                val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
                imgBodyList.add(part)
            }
        }
        ImgRtMannager.getInstance().getService().uploadFiles(description, imgBodyList)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    override fun upLoadImg(observer: Observer<ResponseBody>, path: String) {
        val description = RequestBody.create(MediaType.parse("multipart/form-data"), "image")
        // The path is not checked for existence here.
        val file = File(path)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        ImgRtMannager.getInstance().getService().uploadFiles(description, part)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }
}
