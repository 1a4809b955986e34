/*
 * Parses a response buffer: a four-byte big-endian state code and, only when it is 0, a four-byte
 * JSON length with that many JSON bytes, then an eight-byte file length field followed by the file
 * bytes. Results land in the public fields, which are assigned but never cleared, and a short or
 * inconsistent buffer ends in ParseError.
 */
package com.obdevex.kids.network.http;

public class EntityDecoder {
	public int stateCode;
	public String json;
	public byte[] file;

	public EntityDecoder decode(byte[] bytes) throws ParseError {
		decodeStateCode(bytes);
		// A non-zero state code stops parsing here, leaving json and file as they were.
		if (stateCode == 0) {
			int jsonLength = decodeJson(bytes);
			decodeFile(bytes, jsonLength);
		}
		return this;
	}

	private void decodeStateCode(byte[] bytes) throws ParseError {
		if (bytes.length < 4) {
			throw new ParseError();
		}
		// Big-endian assembly: bytes 00 00 01 2C give 300.
		stateCode = ((bytes[0] &0xff) << 24) | ((bytes[1] &0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] &0xff);
	}

	private int decodeJson(byte[] bytes) throws ParseError {
		if (bytes.length < 8) {
			throw new ParseError();
		}
		int jsonLength = (bytes[4] & 0xff) << 24 | (bytes[5] & 0xff) << 16 | (bytes[6] & 0xff) << 8 | (bytes[7] & 0xff);
		// A zero length skips the copy and leaves json unchanged; a negative length or one past
		// the buffer end makes the allocation or copy throw, which is reported as ParseError.
		if (jsonLength != 0) {
			try {
				byte[] jsonBuffer = new byte[jsonLength];
				System.arraycopy(bytes, 8, jsonBuffer, 0, jsonLength);
				json = new String(jsonBuffer);
			} catch (Exception e) {
				throw new ParseError(e);
			}
		}
		return jsonLength;
	}

	private void decodeFile(byte[] bytes, int jsonLength) throws ParseError {
		// The state code, JSON length, JSON bytes and the eight-byte file length field must all
		// fit; with 2 JSON bytes at least 18 bytes are needed.
		if (bytes.length < jsonLength + 16) {
			throw new ParseError();
		}
		int fileLength = (bytes[jsonLength + 8] & 0xff) << 56 | (bytes[jsonLength + 9] & 0xff) << 48
				| (bytes[jsonLength + 10] & 0xff) << 40 | (bytes[jsonLength + 11] & 0xff) << 32
				| (bytes[jsonLength + 12] & 0xff) << 24 | (bytes[jsonLength + 13] & 0xff) << 16
				| (bytes[jsonLength + 14] & 0xff) << 8 | (bytes[jsonLength + 15] & 0xff);
		if (fileLength != 0) {
			try {
				file = new byte[fileLength];
				// 文件内容紧跟在 8 字节的长度字段之后
				System.arraycopy(bytes, jsonLength + 16, file, 0, fileLength);
			} catch (Exception e) {
				throw new ParseError(e);
			}
		}
	}
}
