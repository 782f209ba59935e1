-- The tables of JavaConfig's database-backed parts. The settings of appmain.xml name them:
-- locks (J2EELockLocator): DBLockTableName, DBLockNameFieldName, DBLockObjectKeyFieldName,
--   DBLockOwnerFieldName, DBLockTypeFieldName, DBLockPool
create table if not exists javaconfig_lock (
  lock_name varchar(255) not null,
  object_key varchar(255) not null,
  lock_owner varchar(255) not null,
  lock_type integer not null,
  primary key (lock_name, object_key)
);

-- object storage (HAJNDIStorage): DBStorageTableName, DBStorageNameFieldName,
--   DBStorageObjectFieldName, DBStoragePool
create table if not exists javaconfig_storage (
  object_name varchar(255) not null primary key,
  object_data varbinary(1000000)
);

-- HA cron task state (HACronTimerTask): DBStateTableName, DBStateKeyFieldName, DBStateValueFieldName
create table if not exists javaconfig_state (
  state_key varchar(255) not null primary key,
  state_value varchar(255)
);
