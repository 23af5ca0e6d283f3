/*
 * Maps seven data-binding layout resource IDs to the internal numbers 1 to 7 and declares the
 * library's base adapters mapper as the one dependency to consult as well.
 */
package com.dorbedex.snoocode;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Sized 7 to hold exactly the seven layouts put in the static block below.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(7);

  static {
    LAYOUT_IDS.put(R.layout.map_readonly, 1);
    LAYOUT_IDS.put(R.layout.activity_start, 2);
    LAYOUT_IDS.put(R.layout.activity_location_manual, 3);
    LAYOUT_IDS.put(R.layout.gps_location, 4);
    LAYOUT_IDS.put(R.layout.network_location, 5);
    LAYOUT_IDS.put(R.layout.location_mock, 6);
    LAYOUT_IDS.put(R.layout.gps_location_mock, 7);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
