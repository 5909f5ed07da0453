package app.remote;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

/**
 * 서버 응답 하나를 받는 observer: Single의 결과를 onNext로 넘긴다. 오류는 onError로 간다.
 */
public abstract class ResponseObserver<T> extends DisposableSingleObserver<T> {

    @Override
    public void onSuccess(T t) {
        // A Single delivers once, so onNext runs at most once per subscription.
        onNext(t);
    }

    public abstract void onNext(T t);
}
