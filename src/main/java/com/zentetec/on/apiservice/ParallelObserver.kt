/*
 * Forwards each event of a String Observable to the supplied callbacks, passing the response and
 * the Throwable on unchanged, with no parsing of its own.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

// 受け取ったイベントを各コールバックへ渡すObserver
class ParallelObserver(
    // 終了時の処理
    private val complete: () -> Unit,
    // APIマネージャーのインスタンス
    private val manager: MasterApiManager,
    // 次へ処理
    private val next: (response: String) -> Unit,
    // 例外処理
    private val error: (Throwable) -> Unit
): Observer<String> {
    override fun onComplete() {
        complete()
    }

    override fun onSubscribe(d: Disposable) {
        // Adding the subscription here keeps it with the manager's others, so it can be disposed
        // through that container.
        manager.mCompositeDisposable.add(d)
    }

    override fun onNext(t: String) {
        next(t)
    }

    override fun onError(e: Throwable) {
        error(e)
    }
}
