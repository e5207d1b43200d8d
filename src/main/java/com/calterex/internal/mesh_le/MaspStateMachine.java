package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

final class MaspStateMachine extends StateMachine
{
	private static final SecureRandom random = new SecureRandom();

	// Shared parameters. 
	private byte[] uuidHashBytes = null;
	
	// Progress through the local public key exchange.
	private int offset = 0;
	private int partOffset = 0;
	private byte partCount = 0;
	private byte[] localPublicKey = new byte[48];

	// Temp storage for key negotiation.
	private byte[] remotePublicKeySecond = new byte[24];
	private byte[] remotePublicKeyFirst = new byte[24];
	private byte partIndex = 0;
	private byte[] sharedSecret;	
	private byte[] localConfirmation;
	private byte[] remoteConfirmation;
	private byte[] localRandom = new byte[8];
	private byte[] encryptedDeviceId;
	private byte[] encryptedNetworkKey;
	private int newDeviceId;
	private long peerUuidHash = 0;
	private boolean isLegacyKey = false;
	private byte keyType;

	private final EntryAction initState = new UuidHashLoader();
	private final EventAction uuidState = new DeviceUuidState();
	private final EventAction appearanceState = new AppearanceState();
	private final EventAction associationState = new AssociationResponseState();
	private final EventAction publicKeyState = new PublicKeyResponseState();
	private final EventAction confirmState = new ConfirmResponseState();
	private final EventAction randomState = new RandomResponseState();
	private final EventAction idAckState = new RetryKeyDistributionState();
	private final EventAction completeState = new AssociationCompleteState();

	final private int progressSteps;

	/**
	 * Constructor - link together connected states so that an incoming packet 
	 * can be handled and then passed onto the next state class for the next
	 * response handler, then add the relevant opcodes that will trigger these
	 * response handlers.
	 * 
	 * @param deviceId the device ID of the other device
	 * @param machineId the machine ID used by the state machine
	 * @param replyHandler handler to send completed messages to
	 */
	MaspStateMachine(int deviceId, long machineId, Handler replyHandler)
	{
		super(2, deviceId, machineId, replyHandler);
		// Eleven progress steps: 1 is the association response, 2 to 7 are the six public key
		// parts (receivedPart+2), 8 is the confirm response, 9 is the encrypted device id, and 10
		// and 11 are the two network key parts.
		this.progressSteps = 11;


		/*
		 * Advertising state
		 * |-- get device UUID
		 * '-- get device appearance
		 */
		addState(2, "MASP:IDLE")
			.addAction((byte)1, uuidState)
			.addAction((byte)0, appearanceState);
		
		/*
		 * Negotiating state
		 * |-- get association response
		 * |-- get public key response
		 * |-- get confirm response
		 * |-- get random response
		 * |-- get device id distribution response
		 * '-- key distribution complete
		 */
		addState(3, "MASP:STATE_ASSOC_REQUEST_SENT")
			.setEntryAction(initState)
			.addAction((byte)3, associationState)
			.activate();
		
		addState(4, "MASP:STATE_PUB_KEY_REQUEST_SENT")
			.addAction((byte)5, publicKeyState)
			.activate();
		
		addState(5, "MASP:STATE_CONFIRM_REQUEST_SENT")
			.addAction((byte)7, confirmState)
			.activate();
		
		addState(6, "MASP:STATE_RANDOM_REQUEST_SENT")
			.addAction((byte)9, randomState)
			.activate();		
		
		addState(7, "MASP:WAIT_ID_DIST_ACK")
			.addAction((byte)11, idAckState)
			.activate();
		
		addState(8, "MASP:STATE_KEY_DISTRIBUTE_SENT")
			.addAction((byte)13, completeState);
	}
	
	@Override
	void reset(int deviceId, long machineId)
	{
		super.reset(deviceId, machineId);
	}
	
	/**
	 * Opcodes are read as signed bytes. All registered opcodes (0 to 13) are positive.
	 */
	@Override
	protected int classifyEvent(Packet packet)
	{
		// Each packet has a unique op code. Simply return the op code so we can switch between state machines.
		return packet.getByte(0);
	}

	/**
	 * This message is a chunk of the public key for the node.  There are six
	 * total messages sent as a group, each holding a unique 8-byte sequence
	 * from the public key information for the node. 
	 *
	 */
	private Packet buildPublicKeyPart()
	{
		// Layout: opcode 4, 4-byte UUID hash at 1-4, part index at 5, 8 key bytes at 6-13, and a
		// sequence byte at 14 starting at 0.
		Packet p = new Packet(Packet.PacketType.MASP, 15);
		p.putByte((byte)4, 0);
		p.putBytes(uuidHashBytes, 0, 1, 4, false);
		p.putByte(partIndex, 5);		
		// offset advances 8 per part, so parts 0 to 5 send bytes 0-7 through 40-47 of
		// localPublicKey. offset must be reset before part 0.
		p.putBytes(localPublicKey, offset, 6, 8, false);
		p.putByte((byte)0x00, 14);

		Log.d("Mesh:MaspStateMachine", "Send public key part " + partIndex);
		Log.d("Mesh:MaspStateMachine", "Send Public key packet: " + ByteUtils.toHexString(p.getData()));
		partIndex++;
		offset=offset+8;
		
		return p;
	}
	
	/**
	 * This message is a chunk of the network key for the node.  There are two
	 * total messages sent as a group, each holding a unique 8-byte sequence
	 * from the key information for the node.
	 *
	 */
	private Packet buildNetworkKeyPart()
	{
		// Same layout as the public key part with opcode 12. Bytes 8*partIndex onward are sent, so
		// encryptedNetworkKey must hold at least 16 bytes for parts 0 and 1.
		Packet p = new Packet(Packet.PacketType.MASP, 15);
		p.putByte((byte)12, 0);
		p.putBytes(uuidHashBytes, 0, 1, 4, false);
		p.putByte(partIndex, 5);		
		p.putBytes(encryptedNetworkKey, 8*partIndex, 6, 8, false);
		p.putByte((byte)0x00, 14);

		Log.d("Mesh:MaspStateMachine", "Send encrypted network key part " + partIndex);
		// Parts 0 and 1 report steps 10 and 11, which is 90% and 100%.
		notifyProgress(10 + partIndex, "Sending encrypted network key part "+(partIndex+1)+"/2");
		partIndex++;
		
		return p;
	}
	
	@Override
	protected void onResend(Packet packet)
	{
		// Offset of the sequence number byte for each request opcode.
		int sequenceOffset;
		// Offset of the sequence byte in each request this machine resends, so a resend differs
		// from the original.
		switch(packet.getByte(0))
		{
        	case 0:
        		sequenceOffset = 1;
        		break;
        	case 2:
        	case 4:
        		sequenceOffset = 14;
        		break;
        	case 6:
        	case 8:
        		sequenceOffset = 13;
        		break;
        	case 10:
        		sequenceOffset = 7;
        		break;
        	case 12:
        		sequenceOffset = 14;
        		break;
        	default:
        		sequenceOffset = 0;
		}		
		// The byte cast wraps the sequence number, so 0xFF becomes 0x00.
		packet.putByte((byte)(packet.getByte(sequenceOffset)+1), sequenceOffset); // modify seq num byte.
	}

	@Override
	protected void onTimeout()
	{
		Bundle data = new Bundle();
		
		// The hash is null when the request bundle lacked UUIDHASH31. In that case nothing is
		// released and the reply carries no hash.
		if (uuidHashBytes != null)
		{
			int hash = ByteUtils.bytesToInt(uuidHashBytes, 0, 4, true);
	        AssociationThread.getHandler().removeAssociation(hash);
			data.putInt("UUIDHASH31", hash);
		}
		
	    // Notify reply-handler of failure
	    Message message = Message.obtain(getReplyHandler(), 103);
	    data.putInt("MESHREQUESTID", getUniqueHandle());

	    message.setData(data);
	    message.sendToTarget();  	
	}

	@Override
	protected void onCancelled()
	{
		Bundle data = new Bundle();
		
		if (uuidHashBytes != null)
		{
			int hash = ByteUtils.bytesToInt(uuidHashBytes, 0, 4, true);
	        AssociationThread.getHandler().removeAssociation(hash);
		}
		
		Log.d("Mesh:MaspStateMachine", "Association cancelled when trying to associate " + newDeviceId);
		
	    // Notify UI of abort
	    Message message = Message.obtain(getReplyHandler(), 223);
	    data.putInt("MESHREQUESTID", getUniqueHandle());

	    message.setData(data);
	    message.sendToTarget();  	
	}
	
	/**
	 * Reports failure through onTimeout (message 103, releasing the UUID hash) and then ends the
	 * transaction.
	 */
	private void abortAssociation()
	{
		onTimeout();
		completeTransaction();
	}
	
	/**
	 * Send a message to listeners to indicate the 
	 * current progress of the Mesh association 
	 * process.
	 */
	private void notifyProgress(int currStep, String message)
	{
		// The division is integer and runs before Math.ceil, so the percentage is truncated: step
		// 5 of 11 gives 500/11 = 45, and step 11 gives 100.
		int percentage = (int)Math.ceil(currStep*100/this.progressSteps);
		Bundle data = new Bundle();
		Log.d("Mesh:MaspStateMachine", "* Association Progress: "+currStep+"/"+this.progressSteps+" - "+message+" - "+percentage+"%");
	    Message notifyProgressMessage = Message.obtain(getReplyHandler(), 216);
		data.putInt("PROGRESSINFO", percentage);
		data.putString("PROGRESSMESSAGE", message);
		data.putBoolean("CANCELLABLE", isStateActive());
	    // At least 4 bytes are needed to read the 4-byte hash.
	    if (uuidHashBytes != null && uuidHashBytes.length >= 4)		    	
	    {
	    	data.putInt("UUIDHASH31", ByteUtils.bytesToInt(uuidHashBytes, 0, 4, true));
	    }
	    notifyProgressMessage.setData(data);
	    notifyProgressMessage.sendToTarget();
	}

	/**
	 * Loads the UUID hash of the device being associated from the request data.
	 */
	private class UuidHashLoader extends EntryAction
	{
		@Override
		void execute(Bundle bundle)
		{
			// Runs when entering state 3. Clearing the hash when the key is absent stops a
			// previous association's hash from being reused.
			if (bundle.containsKey("UUIDHASH31"))
			{
		        uuidHashBytes = bundle.getByteArray("UUIDHASH31");
			}
			else
			{
				uuidHashBytes = null;
			}
		}
	}
	
    /**
     * Called on reception of a key distribution response.
     */
    private class AssociationCompleteState extends EventAction
    {
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        {
        	// Check that the message is for the last chunk of key material.
        	if(packet.getByte(5)!=partIndex-1)
        		// The response did not match, drop the packet
        		return null;

        	// partIndex is 2 only after both 8-byte network key parts are acknowledged. After the
        	// first ack it is 1, so part 1 is sent.
        	if(partIndex == 2)
        	{
	            int hash = ByteUtils.bytesToInt(uuidHashBytes, 0, 4, true);
	            // The hash is released on success here, and on timeout and cancel in the handlers
	            // above.
	            AssociationThread.getHandler().removeAssociation(hash);
	            // Complete the transaction.
	            completeTransaction();
	            Log.d("Mesh:MaspStateMachine", "Association complete. New device associated: " + newDeviceId);
	            
	            // Notify UI of success
	    	    Bundle data = new Bundle();
	    	    Message message = Message.obtain(getReplyHandler(), 102);
	            data.putInt("UUIDHASH31", hash);
	            data.putInt("DeviceIdSrc", newDeviceId);
	    	    data.putInt("MESHREQUESTID", getUniqueHandle());
	    	    message.setData(data);
	    	    message.sendToTarget();  	
	        	return null;
	        }
	        else
	        {
	    		setState(8);		
	           	// Send encrypted network key message 2.
	        	return buildNetworkKeyPart();
	        }	            		
        }
    }

    /**
     * Called on reception of the device id distribution response; starts
     * sending the encrypted network key.
     */
    private class RetryKeyDistributionState extends EventAction
    {
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        { 
        	// Start from the first part of the network key.
        	partIndex = 0;
        	setState(8);
        	// Send key.
        	return buildNetworkKeyPart();
        }
    }

    /**
     * Called on reception of a random response.
     */
    private class RandomResponseState extends EventAction
    {
    	/**
    	 * Receive the random as expected from the remote device and calculate
    	 * the expected hmac confirmation.  Use this to verify that the remote
    	 * device holds the same shared secret as this device.
    	 */
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        {
        	Log.d("Mesh:MaspStateMachine", "Got Random RSP");
        	
			byte[] randomValue;
    		byte[] messageContent;
            if (isLegacyKey)
            {
            	randomValue = new byte[remotePublicKeySecond.length + remotePublicKeyFirst.length + 8];
            	messageContent = randomValue;
            	ByteUtils.copyBytes(remotePublicKeyFirst, 0, randomValue, 0, remotePublicKeyFirst.length, false);
            	ByteUtils.copyBytes(remotePublicKeySecond, 0, randomValue, remotePublicKeyFirst.length, remotePublicKeySecond.length, false);
            	ByteUtils.longToBytes(peerUuidHash, randomValue, randomValue.length - 8, 8, true);
            }
            else
            {
            	// Built the same way as the local confirmation content, but with the remote key
            	// halves in First-then-Second order. Any byte difference from the peer's own
            	// construction makes the confirmation mismatch.
            	randomValue = new byte[AssociationThread.nonceBytes.length + 1 + 1 + remotePublicKeySecond.length + remotePublicKeyFirst.length + 8];
            	messageContent = randomValue;
        		// Nonce and encryption selection.
            	ByteUtils.copyBytes(AssociationThread.nonceBytes, 0, randomValue, 0, AssociationThread.nonceBytes.length, true);
            	int offset = AssociationThread.nonceBytes.length;

            	randomValue[offset] = keyType;
            	offset = offset + 1;
            	
                // Hash confirmation flag
                if (peerUuidHash == 0)
                    randomValue[offset] = (byte)0x00;
                else
                	randomValue[offset] = (byte)0x01;
                offset = offset + 1;
                
            	ByteUtils.copyBytes(remotePublicKeyFirst, 0, randomValue, offset, remotePublicKeyFirst.length, false);
            	offset = offset + remotePublicKeyFirst.length;
            	
            	ByteUtils.copyBytes(remotePublicKeySecond, 0, randomValue, offset, remotePublicKeySecond.length, false);
            	offset = offset + remotePublicKeySecond.length;
            	
            	ByteUtils.longToBytes(peerUuidHash, randomValue, offset, 8, true);
            }			
			
    		// This local holds the peer's random from the packet. The field localRandom still
    		// holds the value this side sent.
    		byte[] remoteRandom = packet.getBytes(5, 8, false);
	    	Log.d("Mesh:MaspStateMachine", "Calculating HMAC of " + ByteUtils.toHexString(messageContent) + " using key of " + ByteUtils.toHexString(remoteRandom));
	    	byte[] calculatedConfirmation;
    		try
			{
				calculatedConfirmation = ChecksumUtil.computeHmac(messageContent, remoteRandom, 8);
			}
			catch (InvalidKeyException e)
			{
				Log.e("Mesh:MaspStateMachine", "Invalid key when generating remote confirmation.");
				abortAssociation();
				return null;
			}
			Log.d("Mesh:MaspStateMachine", "Received remote confirmation as: " + ByteUtils.toHexString(remoteConfirmation));
			Log.d("Mesh:MaspStateMachine", "Calculated remote confirmation as: " + ByteUtils.toHexString(calculatedConfirmation));

            // The peer's confirmation arrived in the confirm response, before its random. It is
            // only checked now, once the random that keys it is known.
            if (Arrays.equals(remoteConfirmation, calculatedConfirmation))
            {
            	Log.d("Mesh:MaspStateMachine", "Confirmation matches! Sending encrypted device id.");
            	
            	// Layout: opcode 10, hash at 1-4, 2-byte encrypted id at 5-6, sequence at 7.
            	Packet p = new Packet(Packet.PacketType.MASP, 8);
                p.putByte((byte)10, 0);
                p.putBytes(uuidHashBytes, 0, 1, 4, false);
                p.putBytes(encryptedDeviceId, 0, 5, 2, false);
                p.putByte((byte)0x00, 7);
                notifyProgress(9, "Sending encrypted device id");
            	setState(7);
            	return p;
            }
            else
            {
            	Log.d("Mesh:MaspStateMachine", "Confirmation does not match, association cancelled.");
				// A mismatch is reported as the same failure message as a timeout, and the
				// transaction ends.
				abortAssociation();
				return null;
            }
        }
    }

    /**
     * Called on reception of a confirm response.
     */
    private class ConfirmResponseState extends EventAction
    {
    	/**
    	 * Store the remote confirmation then send a random value.
    	 */
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        {
        	Log.d("Mesh:MaspStateMachine", "Got confirm rsp");
        	notifyProgress(8, "Got confirm rsp");
			
			// Store remote confirmation for later.
			remoteConfirmation = packet.getBytes(5, 8, false);
	
			// Layout: opcode 8, hash at 1-4, 8-byte local random at 5-12, sequence at 13.
			Packet p = new Packet(Packet.PacketType.MASP, 14);
            p.putByte((byte)8, 0);
			p.putBytes(uuidHashBytes, 0, 1, 4, false);
			p.putBytes(localRandom, 0, 5, 8, false);
            p.putByte((byte)0x00, 13);
                
            setState(6);
            return p;            
        }
    }
    
    /**
     * Called on reception of one part of an asymmetric key.
     */
    private class PublicKeyResponseState extends EventAction
    {
    	/**
    	 * If the received part matches the expected part and there are remaining
    	 * parts then store part and prepare for the next part, otherwise once all
    	 * parts have been received and match generate the shared secret and move
    	 * forward to sending the confirm message.  If the shared secret cannot be
    	 * generated, or the part indexes do not match, fail.
    	 */
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        {
        	byte expectedPart;

        	byte receivedPart = packet.getByte(5);
        	// The expected part is derived from the bytes already stored. After parts 0 to 2,
        	// partOffset is 24, so part 3 is expected and goes to offset 0 of
        	// remotePublicKeySecond.
        	expectedPart = (byte)(partOffset/8);

        	Log.d("Mesh:MaspStateMachine", "Public key response received. Got part of : " + receivedPart + ", expected part of: " + expectedPart);
        	
        	// Validate part index.
        	if(receivedPart != expectedPart)
        	{
        		// The response did not match, drop the packet
        		Log.d("Mesh:MaspStateMachine", "Dropping packet : part of field in is not set to the expected value.");
        		// Dropping keeps the current state, so a duplicate or out-of-order part never
        		// advances the exchange.
        		return null;        		
        	}
        	else
        	{
            	// Store the key component.
            	if(partOffset < 24)
            		packet.readBytesInto(6, remotePublicKeyFirst, partOffset, 8);
            	else
            		packet.readBytesInto(6, remotePublicKeySecond, partOffset-24, 8);
            	partOffset=partOffset+8;
            	// Notify listeners that another part of the key has been received.
            	notifyProgress(receivedPart+2, "Public key response received ("+(receivedPart+1)+"/"+partCount+")");
            	// Check to see whether we are ready to move to the next message. 
            	if(receivedPart == partCount-1)
            	{
                   	Log.d("Mesh:MaspStateMachine", "Remote public key used for shared secret: " + ByteUtils.toHexString(remotePublicKeyFirst) +  ByteUtils.toHexString(remotePublicKeySecond));
                   	sharedSecret = ChecksumUtil.computeSharedSecret(remotePublicKeySecond, remotePublicKeyFirst);
             
        			if(sharedSecret != null)
        			{
                       	Log.d("Mesh:MaspStateMachine", "Shared secret computed.");
                       	
           				// Get the device ID to assign to the new device.
        				newDeviceId = getRemoteDeviceId();
        				// -1 means no device id could be assigned.
        				if(newDeviceId == -1)
        				{
        					Log.e("Mesh:MaspStateMachine", "Invalid mesh device ID.");
        					abortAssociation();
        					return null;
        				}
    				   	Log.d("Mesh:MaspStateMachine", "Next device id: " + newDeviceId);

               		    byte[] deviceIdPair = new byte[2];
               		    // The device id is stored low byte first: 0x1234 becomes {0x34, 0x12}.
               		    deviceIdPair[1]=(byte)((newDeviceId >> 8) & 0xff);
               		    deviceIdPair[0]=(byte)(newDeviceId & 0xff);
                       	Log.d("Mesh:MaspStateMachine", "Plain device id: " + ByteUtils.toHexString(deviceIdPair));
               		    
               		    try
               		    {
							encryptedDeviceId = ChecksumUtil.encrypt(deviceIdPair, sharedSecret, "DeviceID");
						}
               		    catch (InvalidKeyException e)
						{
							Log.e("Mesh:MaspStateMachine", "Invalid key when generating encrypted device id.");
							abortAssociation();
							return null;
						}
                       	Log.d("Mesh:MaspStateMachine", "Encrypted device id: " + ByteUtils.toHexString(encryptedDeviceId));

               		    try
               		    {
							encryptedNetworkKey = ChecksumUtil.encrypt(ChecksumUtil.lookupKey("NETKEY"), sharedSecret, "NetworkKey");
						}
               		    catch (InvalidKeyException e)
						{
							Log.e("Mesh:MaspStateMachine", "Invalid key when generating encrypted network key.");
							abortAssociation();
							return null;
						}
                   	    Log.d("Mesh:MaspStateMachine", "Encrypted net key: " + ByteUtils.toHexString(encryptedNetworkKey));
                   	    
                   		// Once we have the shared secret we calculate the confirmation message.
                   		random.nextBytes(localRandom);
                		byte[] messageContent;
                        if (isLegacyKey)
                        {
                        	byte[] localValue = new byte[localPublicKey.length + 8];
                        	messageContent = localValue;
                        	ByteUtils.copyBytes(localPublicKey, 0, localValue, 0, localPublicKey.length, false);
                            ByteUtils.longToBytes(peerUuidHash, localValue, localPublicKey.length, 8, true);
                        }
                        else
                        {
                        	// Layout: nonce, key type byte, hash flag byte, 48-byte local key,
                        	// then the 8-byte peer hash. With an n-byte nonce this is n+58 bytes.
                        	// The legacy layout is the key and hash only, 56 bytes.
                        	byte[] localValue = new byte[AssociationThread.nonceBytes.length + 1 + 1 + localPublicKey.length + 8];
                        	messageContent = localValue;
                    		// Nonce and encryption selection.
                        	ByteUtils.copyBytes(AssociationThread.nonceBytes, 0, localValue, 0, AssociationThread.nonceBytes.length, true);
                        	int offset = AssociationThread.nonceBytes.length;

                        	localValue[offset] = keyType;
                        	offset = offset + 1;

                        	// Hash confirmation flag
                            if (peerUuidHash == 0)
                            	localValue[offset] = (byte)0x00;
                            else
                            	localValue[offset] = (byte)0x01;
                            offset = offset + 1;

                        	
                        	ByteUtils.copyBytes(localPublicKey, 0, localValue, offset, localPublicKey.length, false);
                        	offset = offset + localPublicKey.length;
                        	
                            ByteUtils.longToBytes(peerUuidHash, localValue, offset, 8, true);
                        }

                        try
                        {
							localConfirmation = ChecksumUtil.computeHmac(messageContent, localRandom, 8);
						}
                        catch (InvalidKeyException e)
						{
							Log.e("Mesh:MaspStateMachine", "Invalid key when generating local confirmation value.");
							abortAssociation();
							return null;
						}

                        // Layout: opcode 6, hash at 1-4, 8-byte confirmation at 5-12, sequence at
                        // 13.
                        Packet p = new Packet(Packet.PacketType.MASP, 14);
						p.putByte((byte)6, 0);
						p.putBytes(uuidHashBytes, 0, 1, 4, false);
			            p.putByte((byte)0x00, 13);
						p.putBytes(localConfirmation, 0, 5, 8, false);
                            
                        setState(5);
                        return p;
         			}
        			else
        			{
        				abortAssociation();
        				return null;
        			}
        		}
            	// else proceed to send next packet.
            	setState(4);
            	// Sends local part partIndex. Six calls in total (one from the association
            	// response, five from here) cover the 48-byte local key.
            	return buildPublicKeyPart();
        	}
        }
    }
    
    /**
     * Called on reception of an association response message.
     */
    private class AssociationResponseState extends EventAction
    {
    	/**
    	 * Authentication handshake - check if remote is P192
    	 * or P256, validate and proceed to send the local key 
    	 * to the remote device.
    	 * 
    	 * P256 is not available, so always abort if the key
    	 * type requested is P256.
    	 */
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        {
        	Log.d("Mesh:MaspStateMachine", "Got association response");
        	notifyProgress(1, "Got association response");
        	int hash = packet.getUnsigned(1, 4, true);
        	// peerUuidHash may be 0. In the non-legacy confirmation layouts that sets the hash
        	// flag byte to 0x00.
        	peerUuidHash = AssociationThread.getHandler().getAuthCode(hash);
        	byte variant = packet.getByte(5);
			
        	switch(variant)
        	{
        	case 3:
        		Log.d("Mesh:MaspStateMachine", "Using P256");
        		partCount = 8;
        		keyType = 3;
        		abortAssociation();
        		return null;
        	case 1:
        	case 0:
        		// Store P192 public key.
           		Log.d("Mesh:MaspStateMachine", "Using P192");
        		keyType = 1;
           		partCount = 6;
           		isLegacyKey = false;
				// Variant 0 selects the legacy confirmation layout, which leaves out the nonce,
				// key type and hash flag.
				if (variant == 0)
				{
					isLegacyKey = true;
				}
        		// The local key is sent as the first 24-byte half followed by the second, six
        		// 8-byte parts.
        		System.arraycopy(ChecksumUtil.getPublicKeyFirst(), 0, localPublicKey, 0, 24);
        		System.arraycopy(ChecksumUtil.getPublicKeySecond(), 0, localPublicKey, 24, 24);
        		// Play index forward.
        		partIndex = 0;
        		offset = 0;
        		partOffset = 0;

        		setState(4);
        		
        		return buildPublicKeyPart();
        	// Any variant other than 0 or 1 ends the association.
        	default:
        		abortAssociation();
        		return null;
        	}
        }
    }
    
    /**
     * Called on discovery of an un-associated device and the device details of 
     * its appearance.
     *
     */
    private class AppearanceState extends EventAction
    {
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        { 
        	Log.d("Mesh:MaspStateMachine", "Got device appearance, rssi="+packet.getRssi());
		
    		// Get the appearance.
        	int hash = packet.getUnsigned(1, 4, true);
    		byte[] appearance = packet.getBytes(5, 3, true);
    		// The 9-byte name is decoded with the platform default charset, and any padding bytes
    		// are kept.
    		byte[] name = packet.getBytes(8, 9, false);	// Fixed name length of 9 bytes

    		// Complete the transaction.
    		completeTransaction();

	        Bundle data = new Bundle();
		    Message message = Message.obtain(getReplyHandler(), 100);
	        data.putByteArray("APPEARANCE", appearance);
	        data.putString("SHORTNAME", new String(name));
	        data.putInt("UUIDHASH31", hash);
		    message.setData(data);
		    message.sendToTarget();
            return null;
        }
    }

    /**
     * Called on discovery of a packet with a device uuid in its payload.
     *
     */
    private class DeviceUuidState extends EventAction
    {
        @Override
        Packet handle(Packet packet, Bundle stateData, int event)
        {
        	Log.d("Mesh:MaspStateMachine", "Got device uuid, rssi="+packet.getRssi());
		
    		byte[] uuidBytes = packet.getBytes(1, 16, false);
    		// The big-endian bytes feed the hashes. The reversed copy supplies the UUID, with the
    		// most significant long taken from its first 8 bytes.
    		byte[] uuidBytesLe = packet.getBytes(1, 16, true);
    		int ttl = packet.getTtl();
    		
    		int uuidHash31 = (int)ChecksumUtil.computeUuidHash(uuidBytes, false, true);
    		long uuidHash64 = ChecksumUtil.computeUuidHash(uuidBytes, false, false);
    		
    		long mostSignificantB = ByteUtils.bytesToLong(uuidBytesLe, 0, 8, false);
    		long leastSignificantB = ByteUtils.bytesToLong(uuidBytesLe, 8, 8, false);
    	    ParcelUuid uuid = new ParcelUuid(new UUID(mostSignificantB, leastSignificantB));

    		// Complete the transaction.
    		completeTransaction();

	        Bundle data = new Bundle();
		    Message message = Message.obtain(getReplyHandler(), 101);
		    data.putParcelable("UUID", uuid);
	        data.putInt("UUIDHASH31", uuidHash31);
	        data.putLong("UUIDHASH64", uuidHash64);
	        data.putInt("RSSI", packet.getRssi());
	        data.putInt("TTL", ttl);
		    message.setData(data);
		    message.sendToTarget();
            return null;
        }
    }
}
