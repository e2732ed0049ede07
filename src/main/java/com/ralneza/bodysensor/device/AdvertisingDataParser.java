/*
 * Builds and parses an 18-byte advertising block of header-prefixed records. Each header byte
 * packs a record type in its high four bits and a body length in its low four bits. The builder
 * writes one student-id record followed by zero padding. The parser walks the block record by
 * record until it reaches a zero header or the end.
 */
package com.ralneza.bodysensor.device;

import com.ralneza.bodysensor.util.UtilDBG;
import com.ixvanix.bluetooth.command.advertising.AdvertisingDataType;
import com.ixvanix.bluetooth.util.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvertisingDataParser {

	/**
	 * Lays out one header byte, then the id's bytes in the platform default charset, then zeros up
	 * to 18 bytes in total.
	 */
	public static byte[] getAdvertisingDataOfStudentId(String studentId) {

		ByteBuffer buffer = ByteBuffer.allocate(18);

		int dataLength = studentId.getBytes().length;

		// create Advertising data header
		byte header = getDataHeader(AdvertisingDataType.StudnetId, dataLength);
		buffer.put(new byte[] {
			header
		});

		// create Advertising data body
		buffer.put(studentId.getBytes());

		// create Advertising data right padding
		int size = 18 - (1 + dataLength);
		byte[] paddings = new byte[size];
		Arrays.fill(paddings, (byte) 0);
		buffer.put(paddings);

		return buffer.array();
	}

	public static List<AdvertisingAdditionalData> parsingAdvertisingAdditionalData(byte[] additionalData) {
		List<AdvertisingAdditionalData> AdvertisingAdditionalDatas = new ArrayList<AdvertisingAdditionalData>();

		// Input of any other length yields an empty list rather than an exception.
		if (additionalData.length == 18) {
			int index = 0;
			while (true) {
				// A zero header byte marks where the padding starts, so parsing stops there, while
				// the 18-byte bound stops it when the records fill the whole block.
				if (index >= 18 || additionalData[index] == 0) {
					break;
				}

				UtilDBG.d("AdvertisingDataParser +++++++++++++++++++++");

				UtilDBG.d("AdvertisingDataParser 111 > index : " + index);

				byte header = additionalData[index];
				int length = getDataLength(header);
				int type = getDataType(header);
				index++;

				UtilDBG.d("AdvertisingDataParser 222 > (length, type) : " + length + " | " + type);

				byte[] data = Arrays.copyOfRange(additionalData, index, index + length);
				index += length;

				UtilDBG.d("AdvertisingDataParser 333 > data : " + Util.byteArrayToHexString(data));
				UtilDBG.d("AdvertisingDataParser ---------------------");

				AdvertisingAdditionalData Advertising = new AdvertisingAdditionalData(AdvertisingDataType.getType(type), data);
				AdvertisingAdditionalDatas.add(Advertising);
			}

			UtilDBG.d("AdvertisingDataParser end > size : " + AdvertisingAdditionalDatas.size());
			for (AdvertisingAdditionalData data : AdvertisingAdditionalDatas) {
				UtilDBG.d("AdvertisingDataParser end > type : " + data.dataType);
			}
		}

		return AdvertisingAdditionalDatas;
	}

	private static byte getDataHeader(AdvertisingDataType dataType, int length) {
		int type = dataType.getValue();
		// The length must fit in 0 to 15, or it spills into the type bits; for example, type 3 and
		// length 5 give (3 << 4) | 5 = 0x35.
		type = type << 4; // left shift to high nibble

		byte byteType = (byte) type;
		byte byteLength = (byte) length;

		return (byte) (byteType | byteLength);

	}

	private static int getDataLength(byte header) {
		return header & 0x0F; // get low nibble
	}

	private static int getDataType(byte header) {
		// The mask is needed because a byte is sign-extended before shifting: 0xA5 >> 4 gives
		// 0xFFFFFFFA, and masking leaves 10.
		return (header >> 4) & 0x0F; // get only 4 bits
	}
}
