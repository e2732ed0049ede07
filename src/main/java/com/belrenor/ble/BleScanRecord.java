/*
 * Parses raw BLE advertisement bytes. These are a run of length-type-data structures, where the
 * length byte counts the type byte plus the data. getDeviceType collects the advertised service
 * UUIDs and the first two bytes of manufacturer data, then maps the first matching first-pair UUID
 * to a device type. checkIfBroadcastMode inspects the flags structure. Both walks stop at a zero
 * length, at a length byte above 127 (read as negative), or at a structure running past the array.
 */
package com.belrenor.ble;

import com.ralneza.bodysensor.util.UtilCVT;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleScanRecord {	
	//******************************************************************
	//*                          interface                              *
	//******************************************************************
	public static void getDeviceType(byte[] scanRecord, BleConst.DTYPE[] type, String[] pairCod)
	{
		// This call also fills pairCod[0] as a side effect.
		List<UUID> myServiceUUIDs = parseServiceUuidFromBleScanRecord(scanRecord, pairCod);
						
		// The first UUID in record order that matches either first-pair UUID decides the type.
		for (UUID info : myServiceUUIDs) {
			if (info.equals(BleDeviceEC.UUID_EC_FIRST_PAIR)){			 
				type[0]= BleConst.DTYPE.ENERGY_CAPSULE;	
				return;
			}
			else if(info.equals(BleDeviceE2Max.UUID_E2MAX_FIRST_PAIR))
			{			
				type[0]= BleConst.DTYPE.POWER_WATCH;
				return;
			}	
		}
		
		// The result is UNKNOWN when nothing matches, including when the record has no UUIDs.
		type[0] = BleConst.DTYPE.UNKNOWN;
	}
	
	/**
	 * Checks the advertising flags of a scan record.
	 * 
	 * @param scanRecord
	 * @return true if the flags field has neither limited nor general discoverable mode set
	 */
	public static boolean checkIfBroadcastMode(byte[] scanRecord){
        // Stays false when the record has no flags structure or the walk stops early.
        boolean bRet = false;
        
        int curPos = 0;  
        // The loop needs at least three bytes left: a length, a type and one data byte.
        while (curPos < scanRecord.length - 2) {  
            int length = scanRecord[curPos++];
                        
            if (length == 0) {  
                break;  
            }  
            
            int type = scanRecord[curPos++];  
            if (length < 0 || curPos + length - 1 > scanRecord.length) {
            	break;
            }
            
            switch (type) {
            case ADV_DATA_FLAG:
	            if (length >= 2) {
	            	int flagBits = scanRecord[curPos++];
            		// Returns true only if neither discoverable bit is set. Flags 0x06 give 0x06 &
            		// 0x03 = 0x02, so false; flags 0x04 give 0, so true.
            		return (flagBits & LIMITED_AND_GENERAL_DISC_MASK) > 0 ? false : true;
            	} else if (length == 1) {
            		//none
            	}
	            break;
            default:
            	break;
            }
            
            // Skips the data; the step is length - 1 because the type byte was already consumed.
            curPos += length - 1;
        }
        
        return bRet;
	}
		
	//******************************************************************
	//*                          others                          *
	//******************************************************************		

    /* Advertisement data type values. */

    /**
     * Data type. Flags.
     */
    private static final int ADV_DATA_FLAG = 0x01;  
    /**
     * Bits 0 and 1 of the flags byte mark limited and general discoverable mode.
     */
    private static final int LIMITED_AND_GENERAL_DISC_MASK = 0x03;

	//Service Class UUID
    /**
     * Data type. Incomplete list of 16-bit Service Class UUIDs.
     * 0x02
     */
    private static final int ADV_DATA_16BIT_UUID_INCOMPLETE = 0x02;

    /**
     * Data type. Complete list of 16-bit Service Class UUIDs.
     * 0x03
     */
    private static final int ADV_DATA_16BIT_UUID_COMPLETE = 0x03;

    /**
     * Data type. Incomplete list of 128-bit Service Class UUIDs.
     * 0x06
     */
    private static final int ADV_DATA_128BIT_UUID_INCOMPLETE = 0x06;

    /**
     * Data type. Complete list of 128-bit Service Class UUIDs.
     * 0x07
     */
    private static final int ADV_DATA_128BIT_UUID_COMPLETE = 0x07;
    
    /**
     * Data type. Manufacture specific data
     * 0xFF, as read from a signed byte
     */
    private static final int ADV_DATA_MANUFACTURE_DATA = (byte) 0xFF;
    
    /**
     * Returns every 16- and 128-bit service UUID in record order. It writes the pairing code into
     * pairingCode[0], or an empty string if none is found.
     */
    private static List<UUID> parseServiceUuidFromBleScanRecord(
                byte[] scanRecord, String[] pairingCode) {    	
    	pairingCode[0] = "";
    	
        List<UUID> serviceUuids = new ArrayList<UUID>();
        StringBuilder sBuilder = new StringBuilder();
        for (byte cur: scanRecord){
        	sBuilder.append(Byte.valueOf(cur));
        	sBuilder.append(',');
        }
        
        int curPos = 0;  
        while (curPos < scanRecord.length - 2) {  
            int length = scanRecord[curPos++];
                        
            if (length == 0) {  
                break;  
            }  
            
            int type = scanRecord[curPos++];  
            if (length < 0 || curPos + length - 1 > scanRecord.length) {
            	break;
            }
            
            switch (type) {  
            case ADV_DATA_16BIT_UUID_INCOMPLETE: case ADV_DATA_16BIT_UUID_COMPLETE:
                // length still counts the type byte, so length > 2 means at least two data bytes
                // remain. With length 3, one UUID is read and the loop ends at 1.
                while (length > 2) {  
                    // Little-endian: bytes 0x0D, 0x18 give 0x180D, which the format places in the
                    // base UUID as 0000180d-0000-1000-8000-00805f9b34fb.
                    int uuid16 = scanRecord[curPos++] & 0xFF;
                    uuid16 += ((scanRecord[curPos++] & 0xFF) << 8);  
                    length -= 2;
                    
                    String uuidStr = String.format(
                            "%08x-0000-1000-8000-00805f9b34fb", uuid16);                    
                    serviceUuids.add(UUID.fromString(uuidStr));
                }  
                break;  
                
            case ADV_DATA_128BIT_UUID_INCOMPLETE: case ADV_DATA_128BIT_UUID_COMPLETE:  
                while (length >= 16) {  
                	ByteBuffer buffer;
                	try{
	                    // The 128-bit value is stored byte-reversed. Read little-endian, the first
	                    // eight bytes form the low half, so the variable named msb holds the low
	                    // half and goes second to new UUID.
	                    buffer = ByteBuffer.wrap(scanRecord, curPos++, 16).order(ByteOrder.LITTLE_ENDIAN);  
	                    long msb = buffer.getLong();  
	                    long lsb = buffer.getLong();  
	                    serviceUuids.add(new UUID(lsb, msb));
	                    
	                    // curPos was already advanced by one in wrap's argument, so 15 more
	                    // completes the 16 bytes.
	                    curPos += 15; 
	                    length -= 16;	                
                	} catch (IndexOutOfBoundsException e) {	    	  
	                	curPos += 15; 
	                    length -= 16;	                                	
                	} catch (Throwable e) {
                		curPos += 15; 
                		length -= 16;	    
						throw e;
					} 
                } 
                break;         
            // The type byte is read signed, so 0xFF arrives as -1, which matches this constant.
            case ADV_DATA_MANUFACTURE_DATA:            	
            	// Requires at least two data bytes, which become the pairing code as a hex string.
            	// A later manufacturer structure overwrites it.
            	if (length >= 3) {
            		byte[] pairingCodeArray = {scanRecord[curPos], scanRecord[curPos + 1]};
            	//pairing code in public broadcast            	
            		pairingCode[0] = UtilCVT.bytesToHexString(pairingCodeArray);
            	}
            	curPos += length - 1;
            	break;
            default:
            	curPos += length - 1;            	
            	break;
            }           
        }
        
        return serviceUuids;
    }
}
