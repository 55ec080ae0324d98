/*
 * Carries a refund record's creator, total, bill number and time as strings, and lets Android pass
 * it between components as a Parcelable.
 */
package com.pridezo.vendor.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class RefundRecord implements Parcelable {

	public String createUser;// String(20)
	public String refundTotalMoney;// BigDecimal(10,2)
	public String refundBillNo;// String(20)
	public String refundTime;// String

	public RefundRecord() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.createUser);
		dest.writeString(this.refundTotalMoney);
		dest.writeString(this.refundBillNo);
		dest.writeString(this.refundTime);
	}

	/**
	 * CREATOR is the static field the Parcelable framework looks up to rebuild single instances
	 * and arrays.
	 */
	public static final Creator<RefundRecord> CREATOR = new Creator<RefundRecord>() {
		@Override
		public RefundRecord[] newArray(int size) {
			return new RefundRecord[size];
		}

		@Override
		public RefundRecord createFromParcel(Parcel source) {

			return new RefundRecord(source);
		}
	};

	/**
	 * Reads fields in the exact order writeToParcel wrote them; reordering either side shifts
	 * every value into the wrong field.
	 */
	public RefundRecord(Parcel source) {
		this.createUser = source.readString();
		this.refundTotalMoney = source.readString();
		this.refundBillNo = source.readString();
		this.refundTime = source.readString();
	}
}
