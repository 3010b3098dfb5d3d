-- The reactor's tables on PostgreSQL: those of the Hibernate mappings in this folder and the scheduler's (QRTZ_).
-- Plain statements, each ended by a semicolon, for an empty database:
--   psql -h 127.0.0.1 -U postgres -d lsbpm -f src/main/resources/PostgreSQL/schema.sql

-- Ids of all mapped objects (the "native" generator).
create sequence hibernate_sequence;

-- HibProcess.hbm.xml, HibProcessACE.hbm.xml
create table HIB_PROCESS (
    REAL_ID int8 not null primary key,
    REACTOR_OBJECT_ID varchar(255),
    LABEL varchar(255),
    IS_DELETED char(1),
    STATE int4,
    IS_ROOT char(1),
    DESCRIPTION text,
    IS_DEFINITION char(1),
    START_DATE varchar(255),
    END_DATE varchar(255),
    ACCESS_TAG int8,
    PARENT_ID int8 references HIB_PROCESS,
    DEFINITION_ID int8 references HIB_PROCESS,
    ROOT_ID int8 references HIB_PROCESS
);
create index IDX_PROC_ROID on HIB_PROCESS (REACTOR_OBJECT_ID);
create table HIB_PROCESS_METADATA (
    PROCESS_ID int8 not null references HIB_PROCESS,
    NAME varchar(255) not null,
    VALUE text,
    primary key (PROCESS_ID, NAME)
);
create table HIB_PROCESS_ATTRIBUTE (
    PROCESS_ID int8 not null references HIB_PROCESS,
    NAME varchar(255) not null,
    VALUE text,
    primary key (PROCESS_ID, NAME)
);
create table HIB_PROCESS_ACE (
    REAL_ID int8 not null primary key,
    TYPE int4,
    NAME varchar(255),
    ROLE varchar(255),
    ASSIGNEE_ID int8 references HIB_PROCESS
);

-- HibStatus.hbm.xml
create table HIB_STATUS (
    REAL_ID int8 not null primary key,
    REACTOR_OBJECT_ID varchar(255),
    LABEL varchar(255),
    IS_ROOT char(1),
    DESCRIPTION text,
    SCOPE char(1),
    PROCESS_ID int8 references HIB_PROCESS
);
create index IDX_STATUS_ROID on HIB_STATUS (REACTOR_OBJECT_ID);
create table HIB_STATUS_METADATA (
    OWNER_ID int8 not null references HIB_STATUS,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_STATUS_ATTRIBUTE (
    OWNER_ID int8 not null references HIB_STATUS,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_STATUS_ACE (
    REAL_ID int8 not null primary key,
    TYPE int4,
    NAME varchar(255),
    ROLE varchar(255),
    ASSIGNEE_ID int8 references HIB_STATUS
);
-- HibProcess.currentStatuses, HibStatus.processesSetOn
create table HIB_CURRENT_STATUS (
    PROCESS_ID int8 not null references HIB_PROCESS,
    STATUS_ID int8 not null references HIB_STATUS,
    primary key (PROCESS_ID, STATUS_ID)
);

-- HibOperand.hbm.xml
create table HIB_OPERAND (
    REAL_ID int8 not null primary key,
    REACTOR_OBJECT_ID varchar(255),
    LABEL varchar(255),
    IS_ROOT char(1),
    DESCRIPTION text,
    SCOPE char(1),
    INDEX_VALUE varchar(255),
    LARGE_VALUE text,
    PROCESS_ID int8 references HIB_PROCESS
);
create index IDX_OPERAND_ROID on HIB_OPERAND (REACTOR_OBJECT_ID);
create index IDX_OPERAND_VALUE on HIB_OPERAND (INDEX_VALUE);
create table HIB_OPERAND_METADATA (
    OWNER_ID int8 not null references HIB_OPERAND,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_OPERAND_ATTRIBUTE (
    OWNER_ID int8 not null references HIB_OPERAND,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_OPERAND_ACE (
    REAL_ID int8 not null primary key,
    TYPE int4,
    NAME varchar(255),
    ROLE varchar(255),
    ASSIGNEE_ID int8 references HIB_OPERAND
);

-- HibPolicy.hbm.xml
create table HIB_POLICY (
    REAL_ID int8 not null primary key,
    REACTOR_OBJECT_ID varchar(255),
    LABEL varchar(255),
    IS_ROOT char(1),
    DESCRIPTION text,
    EVENT_SOURCE varchar(255),
    EVENT_NAME varchar(255),
    LANGUAGE varchar(255),
    SECURITY_POLICY varchar(255),
    SOURCE_CODE text,
    SOURCE_CODE_TYPE int4,
    PROCESS_ID int8 references HIB_PROCESS
);
create index IDX_POLICY_ROID on HIB_POLICY (REACTOR_OBJECT_ID);
create table HIB_POLICY_STRING_ATTR (
    OWNER_ID int8 not null references HIB_POLICY,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_POLICY_LABEL_PATH_ATTR (
    OWNER_ID int8 not null references HIB_POLICY,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_POLICY_METADATA (
    OWNER_ID int8 not null references HIB_POLICY,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_POLICY_ATTRIBUTE (
    OWNER_ID int8 not null references HIB_POLICY,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_POLICY_ACE (
    REAL_ID int8 not null primary key,
    TYPE int4,
    NAME varchar(255),
    ROLE varchar(255),
    ASSIGNEE_ID int8 references HIB_POLICY
);

-- HibConditionalChange.hbm.xml
create table HIB_COND_CHANGE (
    REAL_ID int8 not null primary key,
    PRECONDITION char(1),
    CONDITION_TYPE int4,
    CHANGE_TYPE int4,
    CONDITION_TARGET_STATE int4,
    CHANGE_STATE int4,
    PROCESS_ID int8 references HIB_PROCESS,
    PARENT_ID int8 references HIB_COND_CHANGE,
    CONDITION_TARGET_PROCESS_ID int8 references HIB_PROCESS,
    CONDITION_TARGET_STATUS_ID int8 references HIB_STATUS,
    CHANGE_STATUS_ID int8 references HIB_STATUS
);

-- HibReactorEvent.hbm.xml, HibTimerSpec.hbm.xml
create table HIB_REACTOR_EVENT (
    REAL_ID int8 not null primary key,
    NAME varchar(255),
    SOURCE varchar(255),
    SCOPE_NODE_ID varchar(255)
);
create table HIB_EVENT_STRING_ATTR (
    OWNER_ID int8 not null references HIB_REACTOR_EVENT,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_EVENT_LABEL_PATH_ATTR (
    OWNER_ID int8 not null references HIB_REACTOR_EVENT,
    NAME varchar(255) not null,
    VALUE text,
    primary key (OWNER_ID, NAME)
);
create table HIB_TIMER_SPEC (
    REAL_ID int8 not null primary key,
    SCHEDULE_DATE timestamp,
    SCHEDULE_EXPRESSION varchar(255),
    REPEAT_EXPRESSION varchar(255),
    REPEAT_COUNT int4,
    END_DATE timestamp,
    END_EXPRESSION varchar(255),
    CALENDAR varchar(255),
    DESCRIPTION text,
    STARTED_TIMER_ID varchar(255),
    PROCESS_ID int8 references HIB_PROCESS,
    EVENT_ID int8 references HIB_REACTOR_EVENT
);

-- AuthToken.hbm.xml
create table AUTH_TOKEN (
    TOKEN varchar(255) not null primary key,
    USER_NAME varchar(255),
    EXPIRATION timestamp
);

-- HibAbility, HibPrincipalLookup, HibCachedPrincipal, HibRoleAbility, HibRolePrincipal (.hbm.xml)
create table HIB_ABILITY (
    ABILITY_ID int4 not null primary key,
    ABILITY_KEY varchar(255)
);
create table HIB_PRINCIPAL_LOOKUP (
    INTERNAL_ID int4 not null primary key,
    PRINCIPAL_ID varchar(255)
);
create table HIB_CACHED_PRINCIPAL (
    PRINCIPAL_ID int4 not null,
    ALTERNATE_PRINCIPAL_ID int4 not null,
    primary key (PRINCIPAL_ID, ALTERNATE_PRINCIPAL_ID)
);
create table HIB_ROLE_ABILITY (
    ROLE_ID int4 not null,
    ABILITY_ID int4 not null,
    primary key (ROLE_ID, ABILITY_ID)
);
create table HIB_ROLE_PRINCIPAL (
    ROLE_ID int4 not null,
    PRINCIPAL_ID int4 not null,
    primary key (ROLE_ID, PRINCIPAL_ID)
);

-- The scheduler's timers: Quartz 1.5.2's JDBC job store (com.bridelin.workflow.scheduling.JobStoreBridelin,
-- PostgreSQLDelegate, table prefix QRTZ_). The delegate writes flags with setBoolean (bool columns),
-- data with setBytes (bytea columns) and times in milliseconds (bigint columns).
create table QRTZ_JOB_DETAILS (
    JOB_NAME varchar(200) not null,
    JOB_GROUP varchar(200) not null,
    DESCRIPTION text,
    JOB_CLASS_NAME varchar(250) not null,
    IS_DURABLE bool not null,
    IS_VOLATILE bool not null,
    IS_STATEFUL bool not null,
    REQUESTS_RECOVERY bool not null,
    JOB_DATA bytea,
    primary key (JOB_NAME, JOB_GROUP)
);
create table QRTZ_JOB_LISTENERS (
    JOB_NAME varchar(200) not null,
    JOB_GROUP varchar(200) not null,
    JOB_LISTENER varchar(200) not null,
    primary key (JOB_NAME, JOB_GROUP, JOB_LISTENER),
    foreign key (JOB_NAME, JOB_GROUP) references QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP)
);
create table QRTZ_TRIGGERS (
    TRIGGER_NAME varchar(200) not null,
    TRIGGER_GROUP varchar(200) not null,
    JOB_NAME varchar(200) not null,
    JOB_GROUP varchar(200) not null,
    IS_VOLATILE bool not null,
    DESCRIPTION text,
    NEXT_FIRE_TIME bigint,
    PREV_FIRE_TIME bigint,
    TRIGGER_STATE varchar(16) not null,
    TRIGGER_TYPE varchar(8) not null,
    START_TIME bigint not null,
    END_TIME bigint,
    CALENDAR_NAME varchar(200),
    MISFIRE_INSTR smallint,
    JOB_DATA bytea,
    primary key (TRIGGER_NAME, TRIGGER_GROUP),
    foreign key (JOB_NAME, JOB_GROUP) references QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP)
);
create table QRTZ_SIMPLE_TRIGGERS (
    TRIGGER_NAME varchar(200) not null,
    TRIGGER_GROUP varchar(200) not null,
    REPEAT_COUNT bigint not null,
    REPEAT_INTERVAL bigint not null,
    TIMES_TRIGGERED bigint not null,
    primary key (TRIGGER_NAME, TRIGGER_GROUP),
    foreign key (TRIGGER_NAME, TRIGGER_GROUP) references QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
);
create table QRTZ_CRON_TRIGGERS (
    TRIGGER_NAME varchar(200) not null,
    TRIGGER_GROUP varchar(200) not null,
    CRON_EXPRESSION varchar(200) not null,
    TIME_ZONE_ID varchar(80),
    primary key (TRIGGER_NAME, TRIGGER_GROUP),
    foreign key (TRIGGER_NAME, TRIGGER_GROUP) references QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
);
create table QRTZ_BLOB_TRIGGERS (
    TRIGGER_NAME varchar(200) not null,
    TRIGGER_GROUP varchar(200) not null,
    BLOB_DATA bytea,
    primary key (TRIGGER_NAME, TRIGGER_GROUP),
    foreign key (TRIGGER_NAME, TRIGGER_GROUP) references QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
);
create table QRTZ_TRIGGER_LISTENERS (
    TRIGGER_NAME varchar(200) not null,
    TRIGGER_GROUP varchar(200) not null,
    TRIGGER_LISTENER varchar(200) not null,
    primary key (TRIGGER_NAME, TRIGGER_GROUP, TRIGGER_LISTENER),
    foreign key (TRIGGER_NAME, TRIGGER_GROUP) references QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
);
create table QRTZ_CALENDARS (
    CALENDAR_NAME varchar(200) not null primary key,
    CALENDAR bytea not null
);
create table QRTZ_PAUSED_TRIGGER_GRPS (
    TRIGGER_GROUP varchar(200) not null primary key
);
create table QRTZ_FIRED_TRIGGERS (
    ENTRY_ID varchar(95) not null primary key,
    TRIGGER_NAME varchar(200) not null,
    TRIGGER_GROUP varchar(200) not null,
    IS_VOLATILE bool not null,
    INSTANCE_NAME varchar(200) not null,
    FIRED_TIME bigint not null,
    STATE varchar(16) not null,
    JOB_NAME varchar(200),
    JOB_GROUP varchar(200),
    IS_STATEFUL bool,
    REQUESTS_RECOVERY bool
);
create table QRTZ_SCHEDULER_STATE (
    INSTANCE_NAME varchar(200) not null primary key,
    LAST_CHECKIN_TIME bigint not null,
    CHECKIN_INTERVAL bigint not null,
    RECOVERER varchar(200)
);
-- The clustered store locks these rows; Quartz 1.5.2 never inserts them itself.
create table QRTZ_LOCKS (
    LOCK_NAME varchar(40) not null primary key
);
insert into QRTZ_LOCKS values ('TRIGGER_ACCESS');
insert into QRTZ_LOCKS values ('JOB_ACCESS');
insert into QRTZ_LOCKS values ('CALENDAR_ACCESS');
insert into QRTZ_LOCKS values ('STATE_ACCESS');
insert into QRTZ_LOCKS values ('MISFIRE_ACCESS');
