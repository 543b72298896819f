/*
 * Converts a payload into one or more proto messages, each paired with merged metadata. A template
 * proto is built from the payload header. The items are then converted one at a time and packed
 * into batches. A new batch, copied from the template, begins whenever adding an item would push
 * the measured size past 200 KB. The reverse direction throws.
 */
package com.yandex.metrica.impl.ob;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ll implements kl {

  @NonNull
  private final ml a;
  @NonNull
  private final hl b;
  @NonNull
  private final Gy c;
  @NonNull
  private final ql d;

  @NonNull
  @Override
  public Object a(@NonNull final Object entity) {
    return a((Al) entity);
  }

  @NonNull
  @Override
  public Object b(@NonNull final Object entity) {
    return a((List) entity);
  }

  public ll() {
    this(
        new ml(),
        new hl(),
        new Gy(100),
        new ql()
    );
  }

  @VisibleForTesting
  ll(
      @NonNull final ml attributesConverter,
      @NonNull final hl cartItemConverter,
      @NonNull final Gy valueCache,
      @NonNull final ql sizeCalculator
  ) {
    this.a = attributesConverter;
    this.b = cartItemConverter;
    this.c = valueCache;
    this.d = sizeCalculator;
  }

  private Dp.g[] b(List<Dp.g> items) {
    return items.toArray(new Dp.g[items.size()]);
  }

  @NonNull
  public List<sl<Dp, qy>> a(@NonNull final Al payload) {
    // This proto is only a template. Its item array is never set, so its measured size covers just
    // the header.
    final Dp baseEvent = new Dp();
    baseEvent.b_3 = payload.b;

    baseEvent.g_2 = new Dp.h();
    final Bl source = payload.c;

    final Dp.f header = new Dp.f();
    header.b_3 = jd.c(source.a);
    final Cy descriptor = c.a(source.b);
    header.c = jd.c((String) descriptor.a);
    // This is the item count of the whole payload, and it is copied into every batch.
    header.f = source.c.size();
    final Map<String, String> attributes = source.d;
    sl attributesPair = null;
    // With no attributes, header.d stays unset and null goes into the metadata.
    if (attributes != null) {
      attributesPair = a.a(attributes);
      header.d = (Dp.i) attributesPair.a;
    }

    baseEvent.g_2.b_3 = header;
    return a(
        baseEvent,
        py.a(descriptor, attributesPair),
        source.c);
  }

  private List<sl<Dp, qy>> a(
      @NonNull final Dp baseProto,
      qy metadata,
      List<zl> items
  ) {
    final List<sl<Dp, qy>> result = new ArrayList<sl<Dp, qy>>();
    int baseProtoSize = d.a(baseProto);
    List<Dp.g> itemProtoList = new ArrayList<Dp.g>();
    Dp currentProto = a(baseProto);
    qy currentMetadata = metadata;
    int currentProtoSize = baseProtoSize;

    for (int i = 0; i < items.size(); i++) {
      final sl<Dp.g, qy> itemWithMetadata = a(items.get(i), i);

      final int itemProtoSize = d.a(itemWithMetadata.a);
      // Start a new batch once adding this item would exceed 200 KB.
      if (itemProtoList.size() != 0 && (currentProtoSize + itemProtoSize) > 200 * 1024) {
        currentProto.g_2.b_3.e = b(itemProtoList);
        itemProtoList = new ArrayList<Dp.g>();
        result.add(new sl<Dp, qy>(currentProto, currentMetadata));
        currentProto = a(baseProto);
        // Metadata starts again from the payload value, so each batch merges only its own items.
        currentMetadata = metadata;
        currentProtoSize = baseProtoSize;
      }
      itemProtoList.add(itemWithMetadata.a);
      currentMetadata = py.a(currentMetadata, itemWithMetadata.b);
      currentProtoSize += itemProtoSize;
    }

    // The last batch is always added, so an empty item list still yields one batch with an empty
    // array.
    currentProto.g_2.b_3.e = b(itemProtoList);
    result.add(new sl<Dp, qy>(currentProto, currentMetadata));
    return result;
  }

  private sl<Dp.g, qy> a(@NonNull final zl cartItem, int index) {
    final Dp.g itemProto = new Dp.g();
    // The index counts across the whole list, not within a batch.
    itemProto.c_2 = index;
    final sl itemPair = b.a(cartItem);
    itemProto.d = (Dp.c) itemPair.a;
    if (Gx.a) {
      itemPair.a();
    }
    return new sl<Dp.g, qy>(itemProto, itemPair);
  }

  /**
   * Each copy gets new Dp.h and Dp.f objects, so setting one batch's item array leaves the other
   * batches unchanged.
   */
  private Dp a(@NonNull final Dp proto) {
    final Dp copy = new Dp();
    copy.b_3 = proto.b_3;
    copy.g_2 = new Dp.h();
    copy.g_2.b_3 = new Dp.f();
    copy.g_2.b_3.c = proto.g_2.b_3.c;
    copy.g_2.b_3.b_3 = proto.g_2.b_3.b_3;
    copy.g_2.b_3.f = proto.g_2.b_3.f;
    copy.g_2.b_3.d = proto.g_2.b_3.d;
    return copy;
  }

  @NonNull
  public Al a(@NonNull final List<sl<Dp, qy>> payloads) {
    throw new UnsupportedOperationException();
  }
}
