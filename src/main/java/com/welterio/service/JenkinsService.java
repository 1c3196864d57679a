/*
 * Serves Jenkins-related data under /jenkins as XML. It offers the same row, form, record, update,
 * filter, summary, delete and post handlers as the other resources, plus one extra GET that
 * returns test-matrix rows. Each GET handler forwards to a single DAO method and returns its Rows
 * or Items. Each POST handler trims the body, gives it to one DAO, posts it and reads back the
 * modified rows. Nothing but the static logger survives a call, and caught exceptions come back as
 * TemplateUtility failure objects in a normal response.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.JenkinsDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new JenkinsDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/jenkins")
public class JenkinsService {

	/**
	 * Static and shared by every instance; only the generic-exception branches use it.
	 */
	static Log logger = LogFactory.getLog(JenkinsService.class);
	/**
	 * Injected by JAX-RS per request along with header. The GET handlers pass only these to
	 * JenkinsDao, so path and query values reach the DAO through them alone.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns rows from getJenkinsRows. Both exception branches build a failure Rows from the
	 * message, and only the generic one logs it first.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsRows() {
    	Rows rows = null;
        try {
			rows = new JenkinsDao(uriInfo,header).getJenkinsRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns form Items and uses getFailedItemMessage on failure so the reply keeps the declared
	 * Items type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getJenkinsForm(){
		Items items = null;
		try {
			items = new JenkinsDao(uriInfo,header).getJenkinsForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * GET /jenkins/30/record calls the same getJenkinsRows as /rows. The 30 is not a parameter
	 * here and reaches the DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsRecord() {
    	Rows rows = null;
        try {
			rows = new JenkinsDao(uriInfo,header).getJenkinsRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * A GET that calls getJenkinsRowUpdated. The id, e.g. 11 in /jenkins/11/update, is visible to
	 * the DAO only through uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsUpdate() {
    	Rows rows = null;
        try {
			rows = new JenkinsDao(uriInfo,header).getJenkinsRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No declared parameters, so filter values in the URI reach getJenkinsByFilter only through
	 * uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getJenkinsRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new JenkinsDao(uriInfo,header).getJenkinsByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getJenkinsRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Summary rows for the {id} in the path, with the same failure conversion as the other GET
	 * handlers.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getJenkinsSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new JenkinsDao(uriInfo,header).getJenkinsSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getJenkinsRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion over GET: GET /jenkins/1/delete calls getJenkinsRowDeleted, and a failure still
	 * returns a normal response with a failure Rows.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJenkinsRowDeleted() {
    	Rows rows = null;
        try {
			rows = new JenkinsDao(uriInfo,header).getJenkinsRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJenkinsRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Added only on this resource: GET /jenkins/{id}/testmatrix returns getTestmatrixRows for the
	 * {id} carried in uriInfo, with the same two-branch failure handling.
	 */
	@GET
	@Path("/{id}/testmatrix")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTestmatrixRows() {
		Rows rows = null;
		try {
			rows = new JenkinsDao(uriInfo,header).getTestmatrixRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestmatrixRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Binds the form-encoded body field. setPostXml, postJenkinsContainer and
	 * getJenkinsRowModified run on one DAO in that order, since no other instance holds the XML.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postJenkins(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		JenkinsDao dao = new JenkinsDao(info, headers);
			// trim() turns " <data/>\n" into "<data/>". Without a body field, body is null and the
			// NullPointerException from trim() is caught by neither clause, so it reaches the
			// JAX-RS runtime.
			dao.setPostXml(body.trim());
			dao.postJenkinsContainer();
			rows = dao.getJenkinsRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart twin of the form-encoded POST: Jersey's FormDataParam binds the part named body,
	 * which then goes through the same set, post, read-back sequence.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataJenkins(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		JenkinsDao dao = new JenkinsDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postJenkinsContainer();
			rows = dao.getJenkinsRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
