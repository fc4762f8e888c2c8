/*
 * Round-trips one door device through the device module's QR-code string. The test exports the
 * device, parses the string back into the phone database and reads the stored copy by id. It then
 * parses the same string again to show the device is not imported twice.
 */
package com.mm.logic.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.buss.device.DeviceModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceQRCodeTest {

	@After
	public void closeDatabase() {
		// Closes the shared DBHelper that the test opened; JUnit runs this even after a failed
		// assertion.
		DBHelper.instance().close();
	}

	@Test
	public void exportedDoorDeviceIsImportedBackOnceAsDoorDevice() {
		Application app = RuntimeEnvironment.getApplication();
		DBHelper.instance().init(app);
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(app, DBHelper.DB_TYPE.PHONE);

		DoorDevice door = new DoorDevice();
		door.setType(1);
		door.setDeviceName("Gate");
		door.setIp("SN0002");
		door.setPort("37777");
		door.setUserName("admin");
		door.setPassWord("secret");
		door.setUid("uid-gate");
		door.setmRoomNo("101");
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(door);
		String code = DeviceModule.instance().creatQRCodeString(devices);

		// Key 0 of the result holds the ids of devices this parse added, and key -1 holds those
		// already present, as the assertions below read them.
		HashMap<Integer, List<Integer>> result = DeviceModule.instance().parseQRResultWithExists(code, 1);
		assertEquals(1, result.get(0).size());
		DoorDevice read = (DoorDevice) DeviceManager.instance().getDeviceByID(result.get(0).get(0));
		assertEquals("Gate", read.getDeviceName());
		assertEquals("secret", read.getPassWord());
		assertEquals("101", read.getmRoomNo());
		assertEquals(0, read.getSubscribe());

		// Parsing the same string a second time adds nothing: the door's id now falls under key
		// -1, and key 0 is empty.
		result = DeviceModule.instance().parseQRResultWithExists(code, 1);
		assertTrue(result.get(0).isEmpty());
		assertEquals(1, result.get(-1).size());
	}
}
