/*
 * Pairs loaded data with a status: 0 is success, 1 loading and 2 error. Instances come only from
 * the static factories; error and loading carry no data, and isSuccess, isLoading and isError each
 * test a single status.
 */
package yo.host.ui.landscape.repository;

import android.support.annotation.Nullable;

public final class Resource<D> {
    private D data;
    private String message;
    /**
     * The -1 default is overwritten by every constructor call.
     */
    private int status = -1;

    private Resource(int status, D data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static Resource error(String message) {
        return new Resource<>(2, null, message);
    }

    public static Resource loading() {
        return new Resource<>(1, null, null);
    }

    public boolean isError() {
        return this.status == 2;
    }

    public boolean isSuccess() {
        return this.status == 0;
    }

    public boolean isLoading() {
        return this.status == 1;
    }

    public static <D> Resource success(D data) {
        return new Resource<>(0, data, null);
    }

    @Nullable
    public D getData() {
        return this.data;
    }
}
