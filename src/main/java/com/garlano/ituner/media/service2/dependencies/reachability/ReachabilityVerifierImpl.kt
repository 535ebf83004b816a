/*
 * Checks network reachability in two stages: it asks the application whether a network is
 * available and, only if so, resolves two public host names, counting success on either as
 * reachable. verify runs this asynchronously with RxJava, stores the result in a volatile flag and
 * notifies the optional listener. getLatestIsReachable reads that flag, which is false until the
 * first check finishes.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

import android.content.Context
import android.util.Log
import com.garlano.ituner.MyApplication
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.util.concurrent.TimeUnit

private const val TAG = "ReachabilityVerifier"

class ReachabilityVerifierImpl(val context: Context) : ReachabilityVerifier {

    /**
     * Written on the RxJava thread that delivers the result and read by getLatestIsReachable
     * callers.
     */
    @Volatile
    private var isReachable = false

    override fun getLatestIsReachable(): Boolean {
        return isReachable
    }

    private fun reachApplication() : Single<Boolean> {
        // Single.just evaluates isNetworkAvailable immediately, on the caller's thread, not on
        // subscription.
        return Single.just(MyApplication.instance.isNetworkAvailable())
    }

    private fun reachBaidu() : Single<Boolean> {
        return Single.fromCallable {
            try {
                // A failed lookup throws, and the catch returns false instead of an error.
                val address: InetAddress = InetAddress.getByName("baidu.com")
                val reachable: Boolean = address.hostName.isNotEmpty()
                reachable
            } catch (e: Exception) {
                Log.e(TAG, e.javaClass.simpleName + ": " + e.message)
                false
            }
        }
    }

    private fun reachGoogle() : Single<Boolean> {
        return Single.fromCallable {
            try {
                val address: InetAddress = InetAddress.getByName("google.com")
                val reachable: Boolean = address.hostName.isNotEmpty()
                reachable
            } catch (e: Exception) {
                Log.e(TAG, e.javaClass.simpleName + ": " + e.message)
                false
            }
        }
    }

    private fun reachRemote() : Single<Boolean> {
        val googleSingle = reachGoogle()
        val baiduSingle = reachBaidu()

        // any emits true once either lookup succeeds, and after one second without an answer
        // timeout signals an error.
        return Single.merge<Boolean>(Flowable.fromArray(googleSingle, baiduSingle))
                .subscribeOn(Schedulers.io())
                .any { isReachable -> isReachable }
                .timeout(1, TimeUnit.SECONDS, Schedulers.computation())
    }

    override fun verify(listener: ReachabilityListener?) {
        reachApplication()
            .subscribeOn(Schedulers.io())
            .flatMap { appIsReachable ->
                if (appIsReachable) {
                    reachRemote()
                } else {
                    Single.just(false)
                }
            }
            .onErrorReturnItem(false)
            .subscribe { it ->
                isReachable = it
                listener?.onNetworkReachableChanged(it)
            }
    }

}
