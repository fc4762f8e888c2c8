/*
 * Exercises the local database layer under Robolectric: DeviceManager, ChannelManager,
 * AlarmChannelManager, GroupManager and DoorDetailManager over DBHelper's database, and DeviceDao
 * and ChannelDao for cloud devices keyed by serial number. Every test starts from openDatabase,
 * which runs init, open and initDataBase with PHONE, and closeDatabase runs after it. addDevice
 * saves rows in the app's order: the device row, then its channels, then its alarm outputs, all
 * keyed by the id that getSequence reads back. The upgrade test closes and rebuilds the database
 * itself before checking the upgraded schema.
 */
package com.mm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {
	private Context ctx;

	@Before
	public void openDatabase() {
		ctx = RuntimeEnvironment.getApplication();
		DBHelper.instance().init(ctx);
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(ctx, DBHelper.DB_TYPE.PHONE);
	}

	@After
	public void closeDatabase() {
		DBHelper.instance().close();
	}

	/** As DeviceDetailActivity.insertDevice saves a device: the row, then its channels. */
	private int addDevice(String name, int type, int channels) {
		// Type 1 is saved as a DoorDevice so that its door detail is stored as well; other types
		// are plain devices.
		Device d = type == 1 ? new DoorDevice() : new Device();
		d.setType(type);
		d.setDeviceName(name);
		d.setIp("192.0.2.7");
		d.setPort("37777");
		d.setUserName("admin");
		d.setPassWord("secret");
		d.setChannelCount(channels);
		d.setUid(name);
		assertTrue(DeviceManager.instance().addDevice(d));
		// The new row's id has to be read before the channel and alarm inserts, which are keyed by
		// it.
		int id = DBHelper.instance().getSequence("devices");
		// Channel names are the prefix plus a two-digit number from 01, so two channels give
		// "Channel 01" and "Channel 02".
		ChannelManager.instance().insertChannelsByDid(id, channels, "Channel");
		AlarmChannelManager.instance().insertAlarmChannelByDev(id, 20, "Alarm out");
		return id;
	}

	@Test
	public void deviceIsSavedListedRenamedAndDeleted() {
		int id = addDevice("Shop", 0, 2);

		// The argument filters by type: 0 lists plain devices here, and 1 lists door devices in
		// the door test.
		List<Device> devices = DeviceManager.instance().getAllDevice(0);
		assertEquals(1, devices.size());
		assertEquals("Shop", devices.get(0).getDeviceName());
		assertEquals("secret", devices.get(0).getPassWord());
		assertEquals(Arrays.asList("Channel 01", "Channel 02"),
				ChannelManager.instance().getNormalChannelNamesByDid(id));

		Device device = DeviceManager.instance().getDeviceByID(id);
		device.setDeviceName("Garage");
		assertTrue(DeviceManager.instance().updateDevice(device));
		assertEquals("Garage", DeviceManager.instance().getDeviceByID(id).getDeviceName());
		// The password reads back unchanged after an update that touched only the name.
		assertEquals("secret", DeviceManager.instance().getDeviceByID(id).getPassWord());

		DeviceManager.instance().delDeviceById(id);
		assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
		// Deleting the device also removes its channels.
		assertTrue(ChannelManager.instance().getChannelsByDid(id).isEmpty());
	}

	@Test
	public void favouriteGroupIsSavedWithChannelsAndReadBack() {
		int id = addDevice("Shop", 0, 3);
		Channel first = ChannelManager.instance().getChannelByDIDAndNum(id, 0);
		Channel third = ChannelManager.instance().getChannelByDIDAndNum(id, 2);

		Group group = new Group();
		group.setGroupName("Doors");
		// The ids are passed third first, and they read back in that order, so a group keeps its
		// given order.
		GroupManager.instance().addGroupWithChannels(group,
				Arrays.asList(third.getId(), first.getId()), ctx, "default");

		Group read = GroupManager.instance().getGroupByName("Doors", ctx, "default");
		assertEquals(Arrays.asList(third.getId(), first.getId()), read.getChannelIds());
		// The channel map names each channel as the device name, " - ", then the channel name.
		assertEquals("Shop - Channel 03", read.getChannelMap().get(third.getId()));
		assertEquals(2, GroupManager.instance().getChannels(read).size());
	}

	@Test
	public void cloudDeviceIsStoredThroughDaoAndReadBackWithOffset() {
		DeviceEntity entity = new DeviceEntity();
		entity.setSN("SN0001");
		entity.setDeviceName("Cloud cam");
		entity.setChannelCount(1);
		DeviceDao.getInstance(ctx, "default").add(entity);
		// Naming the channels of a serial number creates its channel rows; the group below needs
		// channel 0.
		ChannelDao.getInstance(ctx, "default").updateChannelNames("SN0001", new String[] { "Lobby" });

		DeviceEntity read = DeviceDao.getInstance(ctx, "default").getDeviceBySN("SN0001");
		Device device = read.toDevice();
		// toDevice adds CLOUD_DEVICE_BASE to the DAO row id and puts the serial number in the ip
		// field.
		assertEquals(read.getId() + DeviceEntity.CLOUD_DEVICE_BASE, device.getId());
		assertEquals("SN0001", device.getIp());
		assertTrue(device.isFromCloud());

		// A favourite group holds the cloud channel by its offset id.
		ChannelEntity channel = ChannelDao.getInstance(ctx, "default").getChannelBySNAndNum("SN0001", 0);
		int channelId = channel.toChannel().getId();
		Group group = new Group();
		group.setGroupName("Cloud");
		// The group stores the offset channel id, and its map still resolves to the cloud device
		// and channel names.
		GroupManager.instance().addGroupWithChannels(group, Arrays.asList(channelId), ctx, "default");
		assertEquals("Cloud cam - Lobby", GroupManager.instance()
				.getGroupById(group.getGroupId(), ctx, "default").getChannelMap().get(channelId));
	}

	@Test
	public void doorDeviceKeepsItsDoorDetail() {
		int id = addDevice("Gate", 1, 1);
		DoorDevice door = (DoorDevice) DeviceManager.instance().getDeviceByID(id);
		// A newly saved door device starts with subscribe set to 1.
		assertEquals(1, door.getSubscribe());
		door.setSoundOnly(1);
		door.setmRoomNo("101");
		DeviceManager.instance().updateDevice(door);

		door = (DoorDevice) DeviceManager.instance().getAllDevice(1).get(0);
		assertEquals(1, door.getSoundOnly());
		assertEquals("101", door.getmRoomNo());

		DeviceManager.instance().delDeviceById(id);
		// Deleting the device also deletes its door detail row.
		assertNull(DoorDetailManager.instance().getDetailByDeviceId(id));
	}

	@Test
	public void channelNamesFromTheDeviceKeepChannelIdsAndZeroChannelsFollowPreviewSupport() {
		int id = addDevice("Shop", 0, 2);
		int firstId = ChannelManager.instance().getChannelByDIDAndNum(id, 0).getId();

		// Four names for a two-channel device keep the existing rows and their ids, add the two
		// missing channels and raise the device's channel count to 4.
		ChannelManager.instance().updateChannelNames(id, new String[] { "Hall", "Yard", "Roof", "Gate" });
		assertEquals(firstId, ChannelManager.instance().getChannelByDIDAndNum(id, 0).getId());
		assertEquals(4, DeviceManager.instance().getDeviceByID(id).getChannelCount());

		Device device = DeviceManager.instance().getDeviceByID(id);
		device.setSupportPreview(true);
		// With preview supported, one zero channel with preview number 4 is added; it is not
		// counted among the four normal channels.
		ChannelManager.instance().insertZeroChannel(device, 4);
		List<Channel> zero = ChannelManager.instance().getZeroChannelsByCid(firstId);
		assertEquals(1, zero.size());
		assertEquals(4, zero.get(0).getPreviewNo());
		assertEquals(4, ChannelManager.instance().getNormalChannelsByDid(id).size());

		// Cutting the names down to one removes the surplus normal channels, but the zero channel
		// stays.
		ChannelManager.instance().updateChannelNames(id, new String[] { "Hall" });
		assertEquals(Arrays.asList("Hall"), ChannelManager.instance().getNormalChannelNamesByDid(id));
		assertEquals(1, ChannelManager.instance().getZeroChannelsByDid(id).size());

		device.setSupportPreview(false);
		// With preview not supported, insertZeroChannel removes the zero channel instead of adding
		// one.
		ChannelManager.instance().insertZeroChannel(device, 1);
		assertTrue(ChannelManager.instance().getZeroChannelsByDid(id).isEmpty());
	}

	@Test
	public void alarmOutputsFollowTheDeviceAndKeepTheirNames() {
		int id = addDevice("Shop", 0, 1);
		assertTrue(AlarmChannelManager.instance().nameExist(id, "Siren"));
		AlarmChannelManager.instance().updateChannelName("Siren", id, 1);
		assertTrue(!AlarmChannelManager.instance().nameExist(id, "Siren"));

		AlarmChannel a = new AlarmChannel();
		a.setNum(0);
		AlarmChannel b = new AlarmChannel();
		b.setNum(1);
		b.setState(1);
		// Replacing the outputs with nums 0 and 1 leaves two rows; num 1 keeps its "Siren" name
		// and takes the new state.
		AlarmChannelManager.instance().updateAlarmChannlsByDev(id, Arrays.asList(a, b), "Alarm out");

		List<AlarmChannel> outputs = AlarmChannelManager.instance().getAlarmChannelsByDev(id);
		assertEquals(2, outputs.size());
		assertEquals("Siren", outputs.get(1).getName());
		assertEquals(1, outputs.get(1).getState());
	}

	@Test
	public void zeroChannelOfOneCloudDeviceKeepsOtherDevicesChannelsAndItsOwnNames() {
		ChannelDao dao = ChannelDao.getInstance(ctx, "default");
		String[] names = { "Hall", "Yard", "Roof", "Gate" };
		dao.updateChannelNames("SN0001", names);
		dao.updateChannelNames("SN0002", new String[] { "Lobby" });

		// The zero channel goes in at num -1 as a fifth row for SN0001, leaving SN0001's named
		// channels and SN0002's row as they were.
		dao.insertZeroChannel("SN0001", names);
		assertEquals("Lobby", dao.getChannelBySNAndNum("SN0002", 0).getName());
		assertEquals(5, dao.getChannelListBySN("SN0001").size());
		assertEquals("Gate", dao.getChannelBySNAndNum("SN0001", 3).getName());
		assertEquals("0Channel-0", dao.getChannelBySNAndNum("SN0001", -1).getName());
	}

	@Test
	public void upgradeOfAnOldDatabaseWithAGroupWithoutChannelsAddsThePreviewColumns() {
		// An install from before the versioned upgrades: the base tables only, at version 0.
		DBHelper.instance().close();
		// Deleting the file makes the next open start from nothing.
		ctx.deleteDatabase("devicechannel.db");
		DBHelper.instance().open();
		// PAD initialisation builds the base tables only, at version 0.
		DBHelper.instance().initDataBase(ctx, DBHelper.DB_TYPE.PAD);
		SQLiteDatabase db = DBHelper.instance().getDatabase();
		// A group with a NULL channel map is the case the upgrade has to get past.
		db.execSQL("INSERT INTO groups(name, channelMap) VALUES('Empty', NULL)");

		// Initialising as PHONE runs the upgrades on the same database; the insert below uses the
		// previewno and isVTO columns, so it throws if the upgrade did not add them.
		DBHelper.instance().initDataBase(ctx, DBHelper.DB_TYPE.PHONE);
		db.execSQL("INSERT INTO channels(did, num, name, previewno, isVTO) VALUES(1, -1, 'Zero', 4, 0)");
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "channels", "previewno = 4"));
	}
}
