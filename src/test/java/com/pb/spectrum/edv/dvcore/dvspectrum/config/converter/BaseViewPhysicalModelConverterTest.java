/*
 * Converts a base view with one table and one primary-key column to a physical model and back,
 * checking which fields survive the round trip and how names and keys change. The column name
 * contains a dot, and the test expects the dot to become an underscore in the name and the column
 * id. The quoted source name is kept unchanged. Entity keys join the view and table names. On the
 * way back, the table metadata is expected under "schema.table", taken from the SCHEMA property,
 * instead of under the original key "Orders". Columns are still found by the plain table name.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.converter;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewMetadata;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BaseViewPhysicalModelConverterTest {

    @Test
    void aBaseViewBecomesAPhysicalModelAndBack() throws Exception {
        EntityItemColumnMetadata column = new EntityItemColumnMetadata();
        // The dot in the name is what makes "ship_date" appear in the assertions below.
        column.setName("ship.date");
        column.setNameInSource("\"ship.date\"");
        column.setRuntimeType("date");
        column.setPrimaryKey(true);
        EntityItemMetadata table = new EntityItemMetadata();
        table.setName("Orders");
        table.setNameInSource("\"dbo\".\"Orders\"");
        table.setSupportsUpdate(Boolean.TRUE);
        table.setEntityColumns(List.of(column));
        EntityMetadataContainer container = new EntityMetadataContainer();
        container.setEntityItemMetadata(table);
        // These properties are passed through to the entity, and SCHEMA later forms the
        // "dbo.Orders" key.
        container.setEntityProperties(Map.of("SCHEMA", "dbo", "TYPE", "TABLE"));
        BaseViewMetadata metadata = new BaseViewMetadata();
        metadata.setTableMetadata(Map.of("Orders", container));

        PhysicalModel model = BaseViewPhysicalModelConverter.convertToPhysicalModel(
                new BaseView("Sales", metadata, new DataSourceInfo("conn", "SQLServer")));
        assertEquals("conn", model.getDataSourceName());
        assertEquals("SQLServer", model.getDataSourceType());
        PhysicalModelEntity entity = model.getModelEntities().get(0);
        // The key is the view name, a dot and the table name.
        assertEquals("Sales.Orders", entity.getEntityKey());
        assertEquals(Map.of("SCHEMA", "dbo", "TYPE", "TABLE"), entity.getEntitySchemaProperties());
        PhysicalModelEntityColumn entityColumn = entity.getEntityColumns().get(0);
        // The id is the entity key followed by the column name with the dot replaced, so
        // "Sales.Orders" plus "ship_date".
        assertEquals("Sales.Orders.ship_date", entityColumn.getIdColumn());
        assertEquals("ship_date", entityColumn.getName());
        assertEquals("\"ship.date\"", entityColumn.getNameInSource());
        // Each column carries its table's quoted source name, copied from the table metadata.
        assertEquals("\"dbo\".\"Orders\"", entityColumn.getParentEntityNameInSource());

        BaseView view = BaseViewPhysicalModelConverter.convertToBaseView(model);
        assertEquals("Sales", view.getName());
        assertEquals("conn", view.getSourceInfo().getDataSourceName());
        // The original metadata was keyed "Orders"; after conversion back, the key includes the
        // schema.
        EntityMetadataContainer back = view.getMetaData().getTableMetadata().get("dbo.Orders");
        assertEquals("Orders", back.getEntityItemMetadata().getName());
        assertEquals("ship_date", back.getEntityItemMetadata().getEntityColumns().get(0).getName());
        // Runtime type and primary-key flag come through the round trip, looked up by table name
        // rather than by the "dbo.Orders" key.
        assertEquals("date", view.getColumns("Orders").get(0).getRuntimeType());
        assertEquals(true, view.getColumns("Orders").get(0).isPrimaryKey());
    }
}
