-- PostgreSQL schema for the service's objects: one table_<object> per object, objid from objid_seq.

DROP VIEW IF EXISTS table_membercost CASCADE;
DROP TABLE IF EXISTS table_attrprivilege CASCADE;
DROP TABLE IF EXISTS table_browserchart CASCADE;
DROP TABLE IF EXISTS table_dealdoc CASCADE;
DROP TABLE IF EXISTS table_developer CASCADE;
DROP TABLE IF EXISTS table_launchscript CASCADE;
DROP TABLE IF EXISTS table_member CASCADE;
DROP TABLE IF EXISTS table_testscenerio CASCADE;
DROP TABLE IF EXISTS table_timeentry CASCADE;
DROP TABLE IF EXISTS table_weeksheet CASCADE;
DROP TABLE IF EXISTS table_token CASCADE;
DROP TABLE IF EXISTS table_objectrule CASCADE;
DROP TABLE IF EXISTS table_genericcode CASCADE;
DROP TABLE IF EXISTS table_codeattribute CASCADE;
DROP TABLE IF EXISTS table_attachment CASCADE;
DROP TABLE IF EXISTS table_tasknote CASCADE;
DROP TABLE IF EXISTS table_messagequeue CASCADE;
DROP TABLE IF EXISTS table_bugscenerio CASCADE;
DROP TABLE IF EXISTS table_mytasks CASCADE;
DROP TABLE IF EXISTS table_sprintboard CASCADE;
DROP TABLE IF EXISTS table_sprinttasks CASCADE;
DROP SEQUENCE IF EXISTS objid_seq CASCADE;

CREATE SEQUENCE objid_seq;

CREATE TABLE table_attrprivilege (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    value text,
    attrprivilege2attribute integer
);

CREATE TABLE table_browserchart (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    total integer,
    pass integer,
    fail integer,
    pctpass integer,
    pctfail integer,
    days integer,
    browserchart2testrun integer
);

CREATE TABLE table_dealdoc (
    objid integer PRIMARY KEY,
    groupuser text,
    name text
);

CREATE TABLE table_developer (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    lastname text,
    startdate date,
    enddate date,
    experience text,
    estimatedhr integer,
    hourlyrate numeric,
    offerrate numeric,
    phone text,
    jobstartdate date,
    terminationdate date,
    skillcode text,
    jobtype text,
    status text
);

CREATE TABLE table_launchscript (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    filepath text
);

CREATE TABLE table_member (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    sprintrole text,
    percenttime text,
    hourlyrate numeric,
    resourcetype text,
    startdate date,
    enddate date,
    holidayhours integer,
    vacationtime integer,
    status text,
    totalhrs integer,
    resourcecost integer,
    member2assignto integer
);

CREATE VIEW table_membercost AS
    SELECT objid, groupuser, objid AS membercost2member, totalhrs, resourcecost
    FROM table_member;

CREATE TABLE table_testscenerio (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    runname text,
    description text,
    stepdetail text,
    exampledata text,
    isautomated text,
    testcount integer,
    executed integer,
    passed integer,
    failed integer,
    inprogress integer,
    defect integer
);

CREATE TABLE table_timeentry (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    lastname text,
    loginname text,
    startdate date,
    enddate date
);

CREATE TABLE table_weeksheet (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    lastname text,
    loginname text,
    startdate date,
    enddate date,
    totaltime numeric,
    weeksheet2testuser integer
);

CREATE TABLE table_token (
    token text PRIMARY KEY,
    username text,
    groupuser text,
    admingroup text
);

CREATE TABLE table_objectrule (
    objid integer PRIMARY KEY,
    groupuser text,
    objectname text,
    action integer,
    stage integer,
    rulesql text
);

CREATE TABLE table_genericcode (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    attributename text,
    codevalue text,
    description text,
    status text,
    codeindex integer,
    genericcode2codeattribute integer
);

CREATE TABLE table_codeattribute (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    purpose text
);

CREATE TABLE table_attachment (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    filename text,
    filepath text,
    filetype text,
    uploaddate date
);

CREATE TABLE table_tasknote (
    objid integer PRIMARY KEY,
    groupuser text,
    tasknote2tasks integer,
    name text,
    note text,
    entrydate date
);

CREATE TABLE table_messagequeue (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    recipient text,
    message text,
    status text,
    queuedate date,
    sentdate date
);

CREATE TABLE table_bugscenerio (
    objid integer PRIMARY KEY,
    groupuser text,
    bugscenerio2bug integer,
    name text,
    description text,
    stepdetail text,
    exampledata text,
    isautomated text
);

CREATE TABLE table_mytasks (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    status text,
    createdby text,
    creationdate date,
    type text,
    priority text,
    estimatedhr integer,
    mytasks2sprint integer
);

CREATE TABLE table_sprintboard (
    objid integer PRIMARY KEY,
    groupuser text,
    sprintboard2sprint integer,
    name text,
    boardindex integer,
    status text
);

CREATE TABLE table_sprinttasks (
    objid integer PRIMARY KEY,
    groupuser text,
    sprinttasks2sprint integer,
    name text,
    status text,
    startdate date,
    enddate date,
    estimatedhr integer
);
