/*
 * A key, display text and editable value triple that can be passed between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must stay in step.
 */
package com.gz1918.gamecp.me

import android.os.Parcel
import android.os.Parcelable

data class InfoItem(val infoKey: String, val infoText: String, var infoValue: String) : Parcelable {
  /**
   * Reads the fields in the same order writeToParcel writes them: key, text, then value.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readString(),
      parcel.readString()) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(infoKey)
    parcel.writeString(infoText)
    parcel.writeString(infoValue)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Named CREATOR so the Android framework can find it when it rebuilds items from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<InfoItem> {
    override fun createFromParcel(parcel: Parcel): InfoItem {
      return InfoItem(parcel)
    }

    override fun newArray(size: Int): Array<InfoItem?> {
      return arrayOfNulls(size)
    }
  }

}
