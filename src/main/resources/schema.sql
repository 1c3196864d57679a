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
DROP TABLE IF EXISTS table_accesskey CASCADE;
DROP TABLE IF EXISTS table_backlog CASCADE;
DROP TABLE IF EXISTS table_board CASCADE;
DROP TABLE IF EXISTS table_boarddata CASCADE;
DROP TABLE IF EXISTS table_bookcourse CASCADE;
DROP TABLE IF EXISTS table_burndownchart CASCADE;
DROP TABLE IF EXISTS table_campaigngift CASCADE;
DROP TABLE IF EXISTS table_cloudimage CASCADE;
DROP TABLE IF EXISTS table_cloudprovider CASCADE;
DROP TABLE IF EXISTS table_cloudsetting CASCADE;
DROP TABLE IF EXISTS table_coursefeedback CASCADE;
DROP TABLE IF EXISTS table_createimage CASCADE;
DROP TABLE IF EXISTS table_createscript CASCADE;
DROP TABLE IF EXISTS table_customerimage CASCADE;
DROP TABLE IF EXISTS table_customernote CASCADE;
DROP TABLE IF EXISTS table_documents CASCADE;
DROP TABLE IF EXISTS table_epictestcount CASCADE;
DROP TABLE IF EXISTS table_feature CASCADE;
DROP TABLE IF EXISTS table_featuregroup CASCADE;
DROP TABLE IF EXISTS table_featurelist CASCADE;
DROP TABLE IF EXISTS table_featuremap CASCADE;
DROP TABLE IF EXISTS table_featuretestcount CASCADE;
DROP TABLE IF EXISTS table_grouplicense CASCADE;
DROP TABLE IF EXISTS table_jenkins CASCADE;
DROP TABLE IF EXISTS table_jenkinsjob CASCADE;
DROP TABLE IF EXISTS table_jobrun CASCADE;
DROP TABLE IF EXISTS table_leadnote CASCADE;
DROP TABLE IF EXISTS table_modulelicense CASCADE;
DROP TABLE IF EXISTS table_mybug CASCADE;
DROP TABLE IF EXISTS table_myprofile CASCADE;
DROP TABLE IF EXISTS table_opportunitynote CASCADE;
DROP TABLE IF EXISTS table_producttestcount CASCADE;
DROP TABLE IF EXISTS table_project CASCADE;
DROP TABLE IF EXISTS table_projectboard CASCADE;
DROP TABLE IF EXISTS table_projectprogress CASCADE;
DROP TABLE IF EXISTS table_projecttestcount CASCADE;
DROP TABLE IF EXISTS table_qualifygift CASCADE;
DROP TABLE IF EXISTS table_release CASCADE;
DROP TABLE IF EXISTS table_releasetestcount CASCADE;
DROP TABLE IF EXISTS table_scenerio CASCADE;
DROP TABLE IF EXISTS table_sceneriorun CASCADE;
DROP TABLE IF EXISTS table_sceneriorunresult CASCADE;
DROP TABLE IF EXISTS table_sprint CASCADE;
DROP TABLE IF EXISTS table_steprun CASCADE;
DROP TABLE IF EXISTS table_subscription CASCADE;
DROP TABLE IF EXISTS table_testcount CASCADE;
DROP TABLE IF EXISTS table_testmatrix CASCADE;
DROP TABLE IF EXISTS table_testrunchart CASCADE;
DROP TABLE IF EXISTS table_teststeps CASCADE;
DROP TABLE IF EXISTS table_testuser CASCADE;
DROP TABLE IF EXISTS table_totaltime CASCADE;
DROP TABLE IF EXISTS table_userlicense CASCADE;
DROP TABLE IF EXISTS table_varlaunch CASCADE;
DROP TABLE IF EXISTS table_varprovision CASCADE;
DROP TABLE IF EXISTS table_week CASCADE;
DROP TABLE IF EXISTS table_grouprun CASCADE;
DROP TABLE IF EXISTS table_matrixmap CASCADE;
DROP TABLE IF EXISTS table_testrun CASCADE;
DROP TABLE IF EXISTS table_product CASCADE;
DROP TABLE IF EXISTS table_testenv CASCADE;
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

CREATE TABLE table_accesskey (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    keyvalue text,
    description text,
    status text
);

CREATE TABLE table_backlog (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    sprintname text,
    boardname text,
    startdate date,
    enddate date
);

CREATE TABLE table_board (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    boardindex integer,
    groupcode text
);

CREATE TABLE table_boarddata (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    sprintname text,
    boardname text,
    startdate date,
    enddate date,
    sceneriocount text,
    testcount integer,
    executed integer,
    passed integer,
    fail integer,
    skipped integer,
    pending integer,
    defect integer
);

CREATE TABLE table_bookcourse (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    loginname text,
    contactno text,
    amountpaid numeric,
    status text,
    confirmationno text
);

CREATE TABLE table_burndownchart (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    sprint text,
    days numeric,
    effort numeric,
    totaldays numeric,
    ideal numeric,
    capacity numeric
);

CREATE TABLE table_campaigngift (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    description text,
    price text
);

CREATE TABLE table_cloudimage (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    cloudname text,
    imageid text,
    owner text,
    region text,
    artifact text,
    ostype text,
    status text
);

CREATE TABLE table_cloudprovider (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    customname text,
    buildertype text
);

CREATE TABLE table_cloudsetting (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    customname text,
    clouduser text,
    secretkey text,
    securitygroup text,
    keypair text,
    region text,
    status text
);

CREATE TABLE table_coursefeedback (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    feedback text,
    improvement text,
    doubt text,
    ratings text
);

CREATE TABLE table_createimage (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    baseimage text,
    imageid text,
    creationdate date,
    region text,
    tool text,
    ostype text,
    status text,
    note text
);

CREATE TABLE table_createscript (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    filepath text
);

CREATE TABLE table_customerimage (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    customname text,
    instancesize text,
    imageid text,
    artifact text,
    ostype text,
    region text,
    status text,
    instanceid text,
    adminuser text,
    adminpassword text
);

CREATE TABLE table_customernote (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    entrydate date
);

CREATE TABLE table_documents (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    filepath text
);

CREATE TABLE table_epictestcount (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    projectname text,
    matrixname text,
    sceneriocount integer,
    envcount integer,
    testcount text
);

CREATE TABLE table_feature (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    description text,
    priority text,
    isautomated text,
    status text,
    feature2project integer
);

CREATE TABLE table_featuregroup (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    jenkinsurl text,
    description text,
    jenkinjob text,
    jenkintoken text,
    reporturl text,
    featuregroup2product integer
);

CREATE TABLE table_featurelist (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    myfeature text,
    isactive text
);

CREATE TABLE table_featuremap (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    isactive text,
    featuremap2featuregroup integer
);

CREATE TABLE table_featuretestcount (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    projectname text,
    matrixname text,
    sceneriocount integer,
    envcount integer,
    testcount text
);

CREATE TABLE table_grouplicense (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    groupkey text,
    licensecount integer,
    groupid integer
);

CREATE TABLE table_jenkins (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    jenkinurl text,
    usertoken text,
    username text,
    password text
);

CREATE TABLE table_jenkinsjob (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    joburi text,
    jobtoken text,
    runtype text
);

CREATE TABLE table_jobrun (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    page text,
    browsers text,
    env text,
    datasetextension text,
    overrideattributes text,
    groupbythread text,
    baseurl text,
    jenkinurl text,
    serviceurl text,
    token text,
    joburi text,
    jobtoken text,
    runtype text,
    action text,
    threads text,
    timeout text
);

CREATE TABLE table_leadnote (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    entrydate date
);

CREATE TABLE table_modulelicense (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    modulekey text,
    licensecount integer,
    moduleid integer
);

CREATE TABLE table_mybug (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    status text,
    createdby text,
    creationdate date,
    type text,
    priority text,
    severity text
);

CREATE TABLE table_myprofile (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    lastname text,
    loginname text,
    password text,
    verifypassword text,
    status text,
    usertype text,
    email text,
    shortid text
);

CREATE TABLE table_opportunitynote (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    entrydate date
);

CREATE TABLE table_producttestcount (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    matrixname text,
    sceneriocount integer,
    envcount integer,
    testcount text
);

CREATE TABLE table_project (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    shortid text,
    description text,
    status text,
    startdate date,
    codecomplete date,
    avghourlycost numeric
);

CREATE TABLE table_projectboard (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    status text
);

CREATE TABLE table_projectprogress (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    resourcecost numeric,
    budgetedcost numeric,
    budgetspent numeric,
    resourcehr numeric,
    budgetedhr numeric,
    assignedhr numeric,
    hourspent numeric,
    featurecount numeric,
    taskcreated numeric,
    done numeric,
    inprogress numeric,
    opened numeric,
    targetrate numeric,
    burnrate numeric
);

CREATE TABLE table_projecttestcount (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    productname text,
    matrixname text,
    sceneriocount integer,
    envcount integer,
    testcount text
);

CREATE TABLE table_qualifygift (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    description text,
    price text
);

CREATE TABLE table_release (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    version text,
    branch text,
    description text,
    codefreeze date,
    functionaltest date,
    stagingdate date,
    testcomplete date,
    releasedate date
);

CREATE TABLE table_releasetestcount (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    matrixname text,
    sceneriocount integer,
    envcount integer,
    testcount text
);

CREATE TABLE table_scenerio (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    description text,
    stepdetail text,
    exampledata text,
    isautomated text,
    isactive text,
    priority text,
    externid text,
    scenerio2feature integer
);

CREATE TABLE table_sceneriorun (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    status text,
    runtype text,
    executedby text,
    defectno text,
    rundate date,
    sceneriorun2testenv integer
);

CREATE TABLE table_sceneriorunresult (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    status text,
    runtype text,
    executedby text,
    defectno text,
    rundate date,
    envname text
);

CREATE TABLE table_sprint (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    startdate date,
    enddate date,
    capacity integer,
    sprintindex integer
);

CREATE TABLE table_steprun (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    note text,
    status text
);

CREATE TABLE table_subscription (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    subscribecode text,
    startdate date,
    enddate date,
    fullname text,
    cardno text,
    monthcode text,
    yearcode text,
    cardid text,
    cardtypecode text,
    status text
);

CREATE TABLE table_testcount (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    scenerioname text,
    testcount text
);

CREATE TABLE table_testmatrix (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    annotation text,
    description text,
    jenkinjob text,
    jenkintoken text,
    reporturl text,
    groupcode text,
    testmatrix2product integer,
    testmatrix2jenkins integer
);

CREATE TABLE table_testrunchart (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    total integer,
    pass integer,
    fail integer,
    pctpass integer,
    pctfail integer,
    days integer
);

CREATE TABLE table_teststeps (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    stepdetail text,
    exampledata text,
    expectedresult text,
    externid text
);

CREATE TABLE table_testuser (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    lastname text,
    loginname text,
    password text,
    verifypassword text,
    status text,
    usertype text,
    deptcode text,
    shortid text,
    email text
);

CREATE TABLE table_totaltime (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    total text
);

CREATE TABLE table_userlicense (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    licensekey text,
    licensecount integer,
    groupid integer
);

CREATE TABLE table_varlaunch (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    keyvalue text,
    description text
);

CREATE TABLE table_varprovision (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    keyvalue text,
    description text
);

CREATE TABLE table_week (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    startdate date,
    enddate date
);

CREATE TABLE table_grouprun (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    startdate date,
    duedate date,
    grouprun2product integer,
    grouprun2testmatrix integer
);

CREATE TABLE table_matrixmap (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    isactive text,
    matrixmap2testmatrix integer
);

CREATE TABLE table_testrun (
    objid integer PRIMARY KEY,
    groupuser text,
    name text,
    duedate date,
    testrun2product integer,
    testrun2release integer
);

CREATE TABLE table_product (
    objid integer PRIMARY KEY,
    groupuser text,
    name text
);

CREATE TABLE table_testenv (
    objid integer PRIMARY KEY,
    groupuser text,
    name text
);
