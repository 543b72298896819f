/*
 * Represents the e-commerce event for viewing a product's details. It holds the wrapped product,
 * an optional wrapped referrer and a converter, and a() passes this event entirely to that
 * converter.
 */
package com.yandex.metrica.impl.ob;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yandex.metrica.ecommerce.ECommerceEvent;
import com.yandex.metrica.ecommerce.ECommerceProduct;
import com.yandex.metrica.ecommerce.ECommerceReferrer;

import java.util.List;

public class Il extends ECommerceEvent {

  @NonNull
  public final Dl b;
  @Nullable
  public final Fl c;

  @NonNull
  private final kl<Il> d;

  public Il(@NonNull ECommerceProduct product, @Nullable ECommerceReferrer referrer) {
    // A null referrer stays null and is not wrapped.
    this(
        new Dl(product),
        referrer == null ? null : new Fl(referrer),
        new vl()
    );
  }

  @NonNull
  @Override
  public String getPublicDescription() {
    return "shown product details info";
  }

  @Override
  public List<sl<Dp, qy>> a() {
    return d.a(this);
  }

  @Override
  public String toString() {
    return "ShownProductDetailInfoEvent{product=" + this.b + ", referrer=" + this.c
            + ", converter=" + this.d + '}';
  }

  /**
   * Takes parts that are already wrapped, plus the converter, so a different converter can be
   * supplied.
   */
  @VisibleForTesting
  public Il(
      @NonNull Dl product,
      @Nullable Fl referrer,
      @NonNull kl<Il> converter
  ) {
    this.b = product;
    this.c = referrer;
    this.d = converter;
  }

}
