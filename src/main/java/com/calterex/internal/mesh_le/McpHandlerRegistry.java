/*
 * Turns incoming MCP packets into Android reply messages. Each registration creates an entry keyed
 * by a single opcode or a type/opcode pair, and chained addField calls record where values sit in
 * the packet. dispatch finds the entry in the shared static map, refuses packets shorter than the
 * furthest field end, and send unpacks each field into a Bundle posted to the reply handler.
 * Registering a key again replaces the earlier entry.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

final class McpHandlerRegistry
{
	static enum FieldType
	{
		UNKNOWN, INT, LONG, BYTE_ARRAY, BYTE, BOOLEAN
	}
	
	/**
	 * Shared by all entries; single opcodes use opcode & 0xFF and pairs put the type in the high
	 * byte, so both kinds live in one map.
	 */
	private static HashMap<Integer,McpHandlerRegistry> handlers = new HashMap<Integer,McpHandlerRegistry>();
	private int messageId;
	private int minLength;
	
	private ArrayList<MessageField> fields = new ArrayList<MessageField>();
	
	
	static McpHandlerRegistry registerOpcode(byte opcode, int messageId)
	{
		McpHandlerRegistry ret = new McpHandlerRegistry();
		
		ret.messageId = messageId;
		// The base length is 8, and addField raises it to the end of each field: fields of 2 bytes
		// at 8 and 4 bytes at 10 need 14.
		ret.minLength = 8;
		handlers.put(opcode & 0xFF, ret);
		return ret;
	}
	
	static McpHandlerRegistry registerOpcodePair(byte type, byte opcode, int messageId)
	{
		McpHandlerRegistry ret = new McpHandlerRegistry();
		
		ret.messageId = messageId;
		ret.minLength = 8;
		
		// Example: type 0x01 with opcode 0x82 gives key 0x0182, that is 386.
		int key = ((type & 0xFF) << 8) | (opcode & 0xFF);
		handlers.put(key, ret);
		return ret;
	}
	
	static McpHandlerRegistry getHandler(int key)
	{
		return handlers.get(key);
	}
	
	static boolean dispatch(int key, Handler replyHandler, int meshRequestId, Packet packet)
	{
		if (handlers.containsKey(key))
		{
			McpHandlerRegistry handler = handlers.get(key);
			// A packet too short for the registered fields returns false, the same result as an
			// unknown key.
			if (packet.getLength() < handler.minLength) {
				Log.e("Mesh: McpMessageProcessor", "MCP packet with opcode " + String.format("0x%x", key) + " is too short");
				return false;
			}			
			handlers.get(key).send(replyHandler, meshRequestId, packet);
			return true;
		}
		
		return false;
	}
	
	private class MessageField
	{
		public FieldType type;
		public int offset;
		public int length;
		public boolean littleEndian;
		public String key;
		
		public MessageField(FieldType type, int offset, int length, String key)
		{
			// Every field is read little-endian; nothing here changes this flag.
			this.littleEndian = true;
			this.type = type;
			this.offset = offset;
			this.length = length;
			this.key = key;
		}
	}
	
	McpHandlerRegistry addField(FieldType type, int offset, int length, String key)
	{
		fields.add(new MessageField(type, offset, length, key));
		minLength = Math.max(minLength, offset + length);
		return this;
	}
	
	void send(Handler replyHandler, int meshRequestId, Packet packet)
	{
		Message message = replyHandler.obtainMessage(messageId);
		
		// With no fields, the message goes out without a Bundle, so DeviceIdSrc and MESHREQUESTID
		// are absent.
		if (fields.size() > 0)
		{
			Bundle data = new Bundle();
			// The source device id comes from bytes 3 and 4, which the base minimum length of 8
			// always covers.
			data.putInt("DeviceIdSrc", packet.getUnsigned(3, 2, true));
	    	data.putInt("MESHREQUESTID", meshRequestId);
	    	
	    	for (MessageField field : fields)
	    	{
	    		switch (field.type)
	    		{
	    		case INT:
	    			data.putInt(field.key, packet.getUnsigned(field.offset, field.length, field.littleEndian));
	    			break;
	    		case LONG:
	    			data.putLong(field.key, packet.getLong(field.offset, field.length, field.littleEndian));
	    			break;
	    		case BYTE_ARRAY:
	    			data.putByteArray(field.key, packet.getBytes(field.offset, field.length, field.littleEndian));
	    			break;
	    		case BYTE:
	    			data.putByte(field.key, packet.getByte(field.offset));
	    			break;
	    		case BOOLEAN:
	    			// Bytes are signed, so values 0x80 to 0xFF are negative and read as false.
	    			data.putBoolean(field.key, packet.getByte(field.offset) > 0);
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    	
	    	message.setData(data);
		}
		
		message.sendToTarget();
	}
	
	int getMessageId()
	{
		return messageId;
	}
}
