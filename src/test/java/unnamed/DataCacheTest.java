package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class DataCacheTest {
    private static final byte KIND = 9;

    @Before
    public void memoryRecordStores() {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return "getRecordStoreManager".equals(m.getName()) ? stores : null;
                    }
                }));
        DataCache.session = null;
        DataCache.releaseAll();
    }

    @Test
    public void aDownloadFillsTheWaitingObjectAndIsReadBackAfterClear() {
        CachedResource waiting = (CachedResource) DataCache.load(KIND, "12", false);
        assertFalse(waiting.loaded);
        GameObject request = DataCache.get(KIND, "12");
        assertEquals(0, request.registrationState);
        request.data = new byte[]{1, 2, 3};
        DataCache.storeRecord(request);
        assertTrue(waiting.loaded);

        DataCache.clear();
        CachedResource again = (CachedResource) DataCache.load(KIND, "12", false);
        assertNotSame(waiting, again);
        assertTrue(again.loaded);
        assertEquals(2, DataCache.get(KIND, "12").registrationState);
    }

    @Test
    public void memoryOnlyRecordsLastUntilClearAndDeletedRecordsAreGone() {
        GameObject request = DataCache.get(KIND, "7");
        request.data = new byte[]{9};
        DataCache.cacheRecord(request);
        assertNotNull(DataCache.lookup(KIND, "7", false));
        DataCache.clear();
        assertNull(DataCache.lookup(KIND, "7", false));

        request = DataCache.get(KIND, "8");
        request.data = new byte[]{4};
        DataCache.storeRecord(request);
        DataCache.deleteRecord(KIND, "8");
        DataCache.clear();
        assertNull(DataCache.lookup(KIND, "8", false));
    }

    @Test
    public void theFileListIsKeptInTheRecordStore() {
        assertNull(DataCache.loadBuffs());
        Vector files = new Vector();
        files.addElement(new short[]{1, 5});
        files.addElement(new short[]{3, 900});
        DataCache.saveFiles(files);
        Vector read = DataCache.loadBuffs();
        assertEquals(2, read.size());
        assertEquals(900, ((short[]) read.elementAt(1))[1]);
    }

    @Test
    public void unusedObjectsAreDroppedByReleaseCache() {
        Object used = DataCache.load(KIND, "1", false);
        Object unused = DataCache.load(KIND, "2", false);
        DataCache.release(unused);
        DataCache.releaseCache();
        assertSame(used, DataCache.load(KIND, "1", false));
        assertNotSame(unused, DataCache.load(KIND, "2", false));
    }
}
