package yo.host.ui.weather.text;

import android.support.annotation.Nullable;

public class ProviderItem {
    /**
     * The provider's id; "" stands for the default provider.
     */
    public String providerId;
    public String title;
    public String url;
    /**
     * Summary text is optional and may be null; title and url carry no annotation.
     */
    @Nullable
    public CharSequence summary;
}
