/*
 * Walks a raw BLE advertising record as a sequence of length‑type‑data fields and fills a
 * BleScanDevice with its flags, complete local name, service UUIDs and manufacturer id. For
 * manufacturer id 204, the payload is hex-encoded and may yield a colon-separated TV MAC address.
 * Any field whose data is not fully consumed by its case is skipped by advancing the buffer
 * position, so parsing always resumes at the next field header.
 */
package com.syvovio.superapp.binddevice.utils;

import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.bean.BleScanDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class ScanRecordUtils
{
	/**
	 * 解析BLE广播数据
	 */
	public static BleScanDevice parseData(byte[] scanRecord)
	{
		BleScanDevice scanDevice = new BleScanDevice();
		// Little-endian order matches the advertising format, so multi-byte UUIDs and the
		// manufacturer id read correctly.
		ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
		for (; ; )
		{
			// Stops when two or fewer bytes remain, too few for a length, a type and any data.
			if (buffer.remaining() <= 2)
			{
				break;
			}
			
			int fieldLen = buffer.get() & 0xFF;
			if (fieldLen == 0)
			{
				break;
			}
			
			int dataLen;
			byte value = buffer.get();
			// The length byte counts the type byte too; a field of length 5 carries 4 data bytes.
			dataLen = fieldLen - 1;
			if (dataLen > buffer.remaining())
			{
				break;
			}
			switch (value)
			{
				// flags
				case 0x01:
					if (dataLen > 0)
					{
						scanDevice.setFlags(buffer.get());
						dataLen--;
					}
					break;
				// 完整设备名
				case 0x09:
					byte[] nameByte = new byte[dataLen];
					buffer.get(nameByte, 0, dataLen);
					scanDevice.setLocalName(new String(nameByte).trim());
					dataLen = 0;
					break;
				// 16位UUID
				case 0x02:
				case 0x03:
				case 0x14:
					for (; dataLen >= 2; dataLen -= 2)
					{
						// A 16-bit UUID such as 0x180D becomes
						// 0000180d-0000-1000-8000-00805f9b34fb, expanded on the Bluetooth base
						// UUID.
						scanDevice.getUuids().add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
					}
					break;
				// 32位UUID
				case 0x04:
				case 0x05:
					for (; dataLen >= 4; dataLen -= 4)
					{
						scanDevice.getUuids().add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getInt())));
					}
					break;
				// 128位UUID
				case 0x06:
				case 0x07:
				case 0x15:
					for (; dataLen >= 16; dataLen -= 16)
					{
						// The low half precedes the high half in little-endian order, which is why
						// the UUID is built as (high, low).
						final long low = buffer.getLong();
						final long high = buffer.getLong();
						scanDevice.getUuids().add(new UUID(high, low));
					}
					break;
				// 厂商自定义数据
				case (byte) 0xFF:
					if (dataLen < 2)
					{
						break;
					}
					short manufacturer = buffer.getShort();
					scanDevice.setManufacturer(manufacturer);
					dataLen -= 2;
					if (dataLen > 0 && buffer.remaining() >= dataLen)
					{
						// For other manufacturer ids the remaining payload is left in dataLen and
						// skipped below.
						if (manufacturer == 204)
						{
							byte[] manufacturerByte = new byte[dataLen];
							buffer.get(manufacturerByte, 0, dataLen);
							formatTvMacAddress(scanDevice, bytesToHex(manufacturerByte));
							dataLen = 0;
						}
						
					}
					break;
				default:
					break;
			}
			if (dataLen > 0)
			{
				// Skips unread bytes of the current field, including unknown types and leftover
				// partial UUIDs.
				buffer.position(buffer.position() + dataLen);
			}
		}
		return scanDevice;
	}
	
	private static String bytesToHex(byte[] bytes)
	{
		StringBuilder buffer = new StringBuilder();
		for (byte b : bytes)
		{
			int unsignedByte = b & 0xFF;
			String hex = Integer.toHexString(unsignedByte);
			if (hex.length() == 1)
			{
				buffer.append('0');
			}
			buffer.append(hex);
		}
		return buffer.toString();
	}
	
	private static void formatTvMacAddress(BleScanDevice scanDevice, String mfs)
	{
		// Needs at least 19 hex characters; the code byte at payload index 8 occupies characters
		// 16–17.
		if (mfs.length() < 19)
			return;
		String code = mfs.substring(16, 18);
		int num = Integer.parseInt(code, 16);
		if (TvCommUtil.getInstance().isOldTv(num))
		{
			return;
		}
		// Payload bytes 2–7 form the address; hex "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6".
		String macHex = mfs.substring(4, 16);
		StringBuilder formatString = new StringBuilder();
		for (int i = 0; i < macHex.length(); i += 2)
		{
			if (formatString.length() > 0)
			{
				formatString.append(":");
			}
			formatString.append(macHex.substring(i, i + 2).toUpperCase());
		}
		scanDevice.setTvMac(formatString.toString());
	}
}
