/*
 * Tests the H2-backed DB layer. A row is inserted and read back through TemplateDao's named mapper
 * statements, then read and updated through CloudDataDao. A table name with extra SQL text and an
 * unknown card PAN make the updates return false. Each test starts from a freshly created
 * t_clouddata table keyed by cardpan with a blob column.
 */
package com.prineno.tsm.fw.common.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prineno.tsm.fw.common.entity.CloudDataEntity;
import com.prineno.tsm.fw.common.log.LogUtil;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The DB layer against the embedded H2 database that mybatis-config.xml names.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataDaoTest {
    private static final String PAN = "6221001234567890";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The log goes to a per-test temporary file; this is done before the pool is set up.
        LogUtil.Init(tmp.newFile("tsm.log").getPath(), "tsm");
        assertTrue(DataBasePooliBatis.Init("mybatis-config.xml"));
        // The table is dropped and created over the pool's own connection, so each test sees an
        // empty table of exactly this shape.
        SqlSession session = DataBasePooliBatis.getSession().openSession();
        try {
            Statement st = session.getConnection().createStatement();
            st.execute("drop table if exists t_clouddata");
            st.execute("create table t_clouddata (cardpan varchar(19) primary key, data blob)");
            st.close();
        } finally {
            // Closed in finally so a failing statement does not leave the session open.
            session.close();
        }
    }

    @Test
    public void storesReadsAndUpdatesARow() {
        CloudDataEntity row = new CloudDataEntity();
        row.setTablename("t_clouddata");
        row.setCardpan(PAN);
        row.setData(new byte[] {0x01, 0x02, (byte) 0xFF});
        assertTrue(new TemplateDao<CloudDataEntity>().insert(row, "CloudData.insert"));
        Map<String, String> p = new HashMap<String, String>();
        p.put("tableName", "t_clouddata");
        p.put("cardpan", PAN);
        // The generic select takes the table name and PAN as named map parameters and returns an
        // untyped object, cast here to the entity.
        assertEquals(PAN, ((CloudDataEntity) new TemplateDao<Object>().select("CloudData.selectone", p)).getCardpan());

        CloudDataDao dao = new CloudDataDao();
        CloudDataEntity read = dao.selectOne("t_clouddata", PAN);
        assertEquals(PAN, read.getCardpan());
        assertArrayEquals(new byte[] {0x01, 0x02, (byte) 0xFF}, read.getData());
        // An unmatched PAN gives null, not an empty entity.
        assertNull(dao.selectOne("t_clouddata", "6221009999999999"));

        row.setData(new byte[] {0x10, 0x20});
        assertTrue(dao.updateData(row));
        assertArrayEquals(new byte[] {0x10, 0x20}, dao.selectOne("t_clouddata", PAN).getData());

        row.setData(new byte[] {0x30});
        // updateKey also writes the row's data column, as the read after it shows.
        assertTrue(dao.updateKey(row));
        assertArrayEquals(new byte[] {0x30}, dao.selectOne("t_clouddata", PAN).getData());
    }

    @Test
    public void updateIsRefusedForABadTableNameOrAnUnknownCard() {
        CloudDataEntity row = new CloudDataEntity();
        row.setTablename("t_clouddata where 1=1");
        row.setCardpan(PAN);
        row.setData(new byte[] {0x01});
        CloudDataDao dao = new CloudDataDao();
        // The name carries extra SQL text; the update must report false instead of changing rows.
        assertFalse(dao.updateData(row));
        row.setTablename("t_clouddata");
        row.setCardpan("6221009999999999");
        assertFalse(dao.updateData(row));
        // No row has this PAN, so both updates report false even though the table name is valid.
        assertFalse(dao.updateKey(row));
    }
}
