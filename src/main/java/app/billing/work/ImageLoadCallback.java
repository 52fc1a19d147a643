package app.billing.work;

import com.zenrozo.procoding.learningpage2;

/**
 * Failure clears page2.adRequest, and success stores the loaded object there.
 */
public final class ImageLoadCallback extends i2.b_2 {
    public final learningpage2 page2;

    public ImageLoadCallback(learningpage2 page) {
        this.page2 = page;
    }

    @Override
    public final void a(a2.j_2 adError) {
        page2.adRequest = null;
    }

    @Override
    public final void b(Object obj) {
        i2.a_2 loadedAd = (i2.a_2) obj;
        page2.adRequest = loadedAd;
    }
}
