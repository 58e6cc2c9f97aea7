package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.persistence.DataFederationPersistenceException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;

import java.util.List;
import java.util.stream.Collectors;

import static com.pb.spectrum.api.persistence.query.StatementBuilder.eq;

/**
 * Reads the stored model stores (virtual data stores) through the EntityManager.
 */
public class VirtualDataStorePersistentManager {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Registers the stored model store class with the EntityManager. Runs after the setters.
     */
    public void initialize() {
        entityManager.registerEntity(VirtualDataStorePersistableEntity.class);
    }

    /**
     * Fetches a model store by name; the lookup ignores case, since the key is the upper-cased name.
     *
     * @param name the model store name
     * @return the model store with its stored name and type
     * @throws DataFederationPersistenceException when no model store has that name
     */
    public VirtualDataStore getVirtualDataStore(String name) throws DataFederationPersistenceException {
        VirtualDataStorePersistableEntity entity =
                entityManager.find(VirtualDataStorePersistableEntity.class, name.toUpperCase());
        if (entity == null) {
            throw new DataFederationPersistenceException(DVSpectrumErrorCodes.Api.SDF_CFG_API_003.name(),
                    String.format(DVSpectrumErrorCodes.Api.SDF_CFG_API_003.getDetail(), name));
        }
        return new VirtualDataStore(entity.getVirtualDataStoreName(), entity.getVirtualDataStoreType());
    }

    /**
     * Lists the names of the stored model stores of the given type.
     *
     * @param type the model store type
     * @return the names, empty when there are none
     * @throws DataFederationPersistenceException declared for callers; not thrown here
     */
    public List<String> listVirtualDataStoreNames(VirtualDataStoreType type) throws DataFederationPersistenceException {
        Select select = entityManager.createStatementBuilder().select(VirtualDataStorePersistableEntity.class)
                .where(eq("virtualDataStoreType", type));
        Query<VirtualDataStorePersistableEntity> query = entityManager.createQuery(select);
        return query.execute().asList().stream()
                .map(VirtualDataStorePersistableEntity::getVirtualDataStoreName)
                .collect(Collectors.toList());
    }
}
